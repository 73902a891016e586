/*
 * Replaces the process-wide uncaught exception handler, and init must run first so the context
 * used for the package lookup and the toast is set. On a crash it starts a thread that shows a
 * toast and collects the app version and the readable Build fields into a map. It then writes that
 * map, the stack trace and each cause to a timestamped file under /sdcard/crash/ when external
 * storage is mounted. Finally it waits half a second and kills the process.
 */
package com.britenix.android.game5173.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;

import com.velratro.android.base.ActivityManagerTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton, installed by init with the application context.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;
	Context context;

	/**
	 * Filled during a crash and never cleared, so the same key put twice keeps only the later
	 * value.
	 */
	private Map<String, String> deviceInfo = new HashMap<String, String>();

	/**
	 * The formatted time has no spaces or colons, so it can go into a file name, with the
	 * millisecond timestamp appended after it.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		boolean handled = false;
		if (ex != null) {
			// Started first so the toast shows on its own looper while this thread gathers and
			// writes the report.
			new CrashToastThread(this).start();
			Context ctx = this.context;

			try {
				PackageManager packageManager = ctx.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(),
						PackageManager.GET_ACTIVITIES);
				if (packageInfo != null) {
					String versionName = packageInfo.versionName == null ? "null" : packageInfo.versionName;
					String versionCode = packageInfo.versionCode + "";
					this.deviceInfo.put("versionName", versionName);
					this.deviceInfo.put("versionCode", versionCode);
				}
			} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
			}

			Field[] localFields = Build.class.getDeclaredFields();
			for (Field f : localFields)
				try {
					f.setAccessible(true);
					// get(null) reads static fields only. An instance field or a null value
					// throws, and that field is then skipped.
					this.deviceInfo.put(f.getName(), f.get(null).toString());
				} catch (Exception localException2) {
				}
			saveCrashLog(ex);

			handled = true;
		}

		// only an unhandled (null) exception is passed on to the previous handler
		if (!handled && this.defaultHandler != null) {
			this.defaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// The half-second pause gives the toast thread time to show its message before the
				// process is killed.
				Thread.sleep(500L);
			} catch (InterruptedException localInterruptedException) {
			}

			Process.killProcess(Process.myPid());
			ActivityManagerTool.getInstance();
			ActivityManagerTool.exitApp();
		}
	}

	/**
	 * Returns the file name, or null when writing throws. The name is still returned when storage
	 * is not mounted and no file was written.
	 */
	private String saveCrashLog(Throwable ex) {
		String str = null;

		StringBuffer content = new StringBuffer();
		for (Map.Entry<String, String> entry : this.deviceInfo.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			content.append(key + "=" + value + "\n");
		}

		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		// Each cause in the chain is printed as a full trace of its own after the main one.
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		content.append(writer.toString());
		try {
			long timestamp = System.currentTimeMillis();
			String time = this.dateFormat.format(new Date());
			str = "crash-" + time + "-" + timestamp + ".log";
			String path = "/sdcard/crash/";
			// The literal "mounted" is the value of Environment.MEDIA_MOUNTED.
			if (Environment.getExternalStorageState().equals("mounted")) {
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				FileOutputStream fsos = new FileOutputStream(path + str);
				fsos.write(content.toString().getBytes());
				fsos.close();
			}
		} catch (Exception localException2) {
			str = null;
		}
		return str;
	}
}
