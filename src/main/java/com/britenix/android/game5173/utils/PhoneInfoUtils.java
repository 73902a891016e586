/*
 * Gathers device facts (version code and name, free external storage, an SDK label, a carrier
 * label, phone number, device IDs, model) and manages the app's bundled database files under
 * DATABASE_PATH. The database routines share the static path, name and flag fields. checkDataBase
 * tests whether a file exists, copyDataBase writes a raw resource over it, and the MoveDataBase
 * variants combine the two and record the results in the checkDB flags. String helpers for phone
 * numbers, usernames and relative times sit alongside.
 */
package com.britenix.android.game5173.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.velratro.android.base.ActivityManagerTool;
import com.britenix.android.game5173.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneInfoUtils {
	
	   /**
	    * Every database helper builds its file path as DATABASE_PATH + "/" + name, and copyFile
	    * writes under FILE_PATH.
	    */
	   public static String DATABASE_PATH = "/data/data/com.britenix.android.game5173/databases";
	   public static String FILE_PATH = "/data/data/com.britenix.android.game5173/files";
	   public static String fileName = "json.txt";

    /**
     * Set by MoveDataBase from checkDataBase: true when gamecoin.db already exists.
     */
    public static boolean checkDB1;  
    public static String dbName1 = "gamecoin.db"; 
	
	public static String dbName2 = "games.db";
	public static boolean checkDB2 = false;

	public static String dbName3 = "hotgame.db";
	public static boolean checkDB3 = false;
	
	/**
	 * DeleteDataBase removes this crash folder along with the three database files.
	 */
	public static String Path="/sdcard/crash/";

	// 得到软件版本号
	public static int getCurrentVersion(Context context) {
		// Stays 0 if the lookup of this app's own package throws.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;

	}

	// 得到软件版本名称
	public static String getCurrentVersionName(Context context) {
		// Falls back to the empty string if the package lookup throws.
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	// 得到sd卡容量
	public static long getSDSize() {
		// -1 means external storage is not mounted. Otherwise the result is free bytes, e.g.
		// 4096-byte blocks × 1000 available blocks = 4,096,000.
		long size = -1;
		boolean sdCardExist = android.os.Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState());
		if (sdCardExist) {
			File path = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(path.getPath());
			long blockSize = sf.getBlockSize(); // 获取block的SIZE
			long availableBlocks = sf.getAvailableBlocks();// 获取可使用的Block的数量
			size = blockSize * availableBlocks;// bytes(字节)
		}
		return size;

	}

	public static String getSDKVersion(Context context) {
		String systemVesion = "";
		// Only the legacy SDK strings "2" through "12" map to a label; any other level, including
		// every newer one, yields "other".
		String sdk = android.os.Build.VERSION.SDK;
		if ("2".equals(sdk)) {
			systemVesion = "android1.1";
		} else if ("3".equals(sdk)) {
			systemVesion = "android1.5";
		} else if ("4".equals(sdk)) {
			systemVesion = "android1.6";
		} else if ("5".equals(sdk)) {
			systemVesion = "android2.0";
		} else if ("6".equals(sdk)) {
			systemVesion = "android2.0.1";
		} else if ("7".equals(sdk)) {
			systemVesion = "android2.1";
		} else if ("8".equals(sdk)) {
			systemVesion = "android2.2";
		} else if ("9".equals(sdk)) {
			systemVesion = "android2.3.1";
		} else if ("10".equals(sdk)) {
			systemVesion = "android2.3.3";
		} else if ("11".equals(sdk)) {
			systemVesion = "android3.0";
		} else if ("12".equals(sdk)) {
			systemVesion = "android3.1";
		}

		else {
			systemVesion = "other";
		}
		return systemVesion;
	}
	public static String getCarrier(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String carrier = telephonyManager.getSubscriberId();
		// A null or empty subscriber ID returns null. Otherwise its leading digits pick one of
		// three carrier labels, and any other prefix returns the fallback label.
		if (carrier == null || "".equals(carrier))
			return null;
		if (carrier.startsWith("46000") || carrier.startsWith("46002"))
			return "ChinaMobile";
		if (carrier.startsWith("46001"))
			return "ChinaUnicom";
		if (carrier.startsWith("46003"))
			return "ChinaTelecom";
		return "othes";
	}
	   public static String getNativePhoneNumber(Context context) { 
		   TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	            String NativePhoneNumber=null;
	            // Passes TelephonyManager's line-1 value through unchanged.
	            NativePhoneNumber=tm.getLine1Number();
	            return NativePhoneNumber;
	       } 
	   public static String readTelephoneSerialNum(Context context) { 
		   TelephonyManager imei = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		   String IMEI=imei.getDeviceId();//获取手机唯一识别码
	            return IMEI;
	       } 

	public static void DeleteDataBase(Context context) {

		// Each delete is a no-op when the file is absent, so repeated calls are harmless.
		delete(dbName1);
		delete(dbName2);
		delete(dbName3);
		// Also passes the crash folder path to FileUtils.delFolder.
		FileUtils.delFolder(Path);

	}

	public static void delete(String name) {
	    String outFileName = DATABASE_PATH + "/"+name;
	    File file = new File( outFileName );
	    if ( file.exists() ) {
	      file.delete();
	    }
	  }
	
	public static void MoveDataBase2(Context context,Handler handler) {
		// Acts only when hotgame.db is missing. It copies the file from resources, clears the
		// "is_frist" preference to the empty string, and then sends message 999 to the caller's
		// handler.
		checkDB3 = checkDataBase(dbName3); // 检查数据库文件是否存在
		if (!checkDB3) {
			copyDataBase(context,dbName3); // 将数据库文件拷贝到指定目录
			ActivityManagerTool.getInstance();
			ActivityManagerTool.firstPrefs.edit().putString("is_frist", "").commit();
			handler.sendEmptyMessage(999);
		}
	}
	
	public static void MoveDataBase3(Context context,Handler handler) {
		// Same steps as MoveDataBase2, also for hotgame.db.
		checkDB3 = checkDataBase(dbName3); // 检查数据库文件是否存在
		if (!checkDB3) {
			copyDataBase(context,dbName3); // 将数据库文件拷贝到指定目录
			ActivityManagerTool.getInstance();
			ActivityManagerTool.firstPrefs.edit().putString("is_frist", "").commit();
			handler.sendEmptyMessage(999);
		}
	}
	public static void MoveDataBase(Context context) {

		// Only records whether gamecoin.db and games.db exist; nothing is copied here.
		checkDB1 = checkDataBase(dbName1);
		checkDB2 = checkDataBase(dbName2); // 检查数据库文件是否存在
			
	}

	// 检查数据库文件是否存在
	public static boolean checkDataBase(String name) {
		String outFileName = DATABASE_PATH + "/" + name;
		File f1 = new File(outFileName);
		if (f1.exists()) {

			return true;
		}
		return false;
	}

	// 复制json文件到指定目录
	public static void copyFile(Context context) {
		// Writes the raw json resource to FILE_PATH/json.txt and replaces any existing file. mkdir
		// creates only the last directory level.
		String outFileName = FILE_PATH + "/"+fileName;
		FileOutputStream bos = null;
		File f = new File(FILE_PATH);
		if (!f.exists()) {
			f.mkdir();
		}
		
		try {
			bos = new FileOutputStream(outFileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
			InputStream is = context.getResources().openRawResource(R.raw.json);
			
			try {
				// The buffer is sized by available(), and the loop keeps reading until read
				// returns -1, writing each chunk as it arrives.
				byte[] buffer = new byte[is.available()];
				while (true) {
					int readLength = is.read(buffer, 0, buffer.length); // 读取到buffter
					if (readLength == -1) {
						break;
					}
					bos.write(buffer, 0, readLength);
					bos.flush();
				}
			}  catch (IOException e) {
				e.printStackTrace();

			} finally {
				// Both streams are closed here whether or not the copy succeeded.
				try {
					is.close();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
	}
	
	
	
	// 复制数据库文件到指定目录
	public static void copyDataBase(Context context,String name) {
		
		String outFileName = DATABASE_PATH + "/"+name;
		FileOutputStream bos = null;
		// mkdir creates only the databases directory itself, not missing parents.
		File f = new File(DATABASE_PATH);
		if (!f.exists()) {
			f.mkdir();
		}
		
		try {
			bos = new FileOutputStream(outFileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
			// The resource is picked by name: hotgame.db gives R.raw.hotgame, gamecoin.db gives
			// R.raw.gamecoin, and any other name, including games.db, gives R.raw.games.
			int resId = R.raw.games;
			if (dbName3.equals(name)) {
				resId = R.raw.hotgame;
			} else if (dbName1.equals(name)) {
				resId = R.raw.gamecoin;
			}
			InputStream dd = context.getResources().openRawResource(resId);
			
			try {
				byte[] buffer = new byte[dd.available()];
				while (true) {
					int readLength = dd.read(buffer, 0, buffer.length); // 读取到buffter
					if (readLength == -1) {
						break;
					}
					bos.write(buffer, 0, readLength);
					bos.flush();
				}
			}  catch (IOException e) {
				e.printStackTrace();

			} finally {
				try {
					dd.close();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	}

	public static String getPhoneIMEI(Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// Concatenating with "" turns a null value into the text "null", so the hashCode calls
		// below never see null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();

		androidId = "" + android.provider.Settings.Secure.getString(
                                                   context.getContentResolver(),
		android.provider.Settings.Secure.ANDROID_ID);

		// The ANDROID_ID hash forms the high 64 bits. The low 64 bits OR the device-ID hash,
		// shifted left 32, with the SIM serial hash. The same three inputs always give the same
		// UUID string.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice
				.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		return deviceId;
	}

	public static String DeviceName() {
		String devicename = android.os.Build.MODEL;

		return devicename;
	}

	public static String SysVersion() {
		// Legacy SDK level string such as "8"; SysType returns the release name instead.
		String sysversion = android.os.Build.VERSION.SDK;

		return sysversion;
	}

	public static String SysType() {
		String releaseVersion = android.os.Build.VERSION.RELEASE;

		return releaseVersion;
	}

	public static String GetNumber(String num) {
		// A null input becomes the empty string. Otherwise dashes and spaces are stripped and at
		// most one leading "+86", "86" or "17951" is removed, e.g. "+86 138-0000-0000" →
		// "+8613800000000" → "13800000000".
		if (num != null) {
			System.out.println(num);
			num = num.replaceAll("-", "").replaceAll(" ", "");
			if (num.startsWith("+86")) {
				num = num.substring(3);
			} else if (num.startsWith("86")) {
				num = num.substring(2);
			} else if (num.startsWith("86")) {
				num = num.substring(2);
			} else if (num.startsWith("17951")) {
				num = num.substring(5);
			} else if (num.contains(" ")) {
				num = num.replaceAll(" ", "");
			}

		} else {
			num = "";
		}
		return num;
	}

	/**
	 * 移动手机号码
	 */
	public static boolean phoneValidate(String phone) {
		String reg = "^((13[0-9])|(14[5,7])|(15[^4,\\D])|(18[^4,\\D])|(177))\\d{8}$";
		Pattern pattern = Pattern.compile(reg);
		// Spaces and '+' are removed first, so "138 0000 0000" becomes "13800000000", which
		// matches 13[0-9] plus eight digits. A null phone throws here.
		phone = phone.replace(" ", "");
		phone = phone.replace("+", "");
		Matcher matcher = pattern.matcher(phone);
		// Empty or shorter-than-11 inputs are rejected before matching; the pattern itself demands
		// exactly 11 digits.
		if (phone.equals("") || phone.length() < 11) {
			return false;
		}
		return matcher.matches();
	}

	public static String getShortTime(Date date) {

		Calendar cal = Calendar.getInstance();
		long currentTime = cal.getTimeInMillis();
		String temp = null;
		if (date == null) {
			return null;
		}
		long difference;
		// 以秒为单位
		long oneMinutesOfTime = 60;
		long onehour = 60 * oneMinutesOfTime;
		long oneDay = 24 * onehour;

		// Elapsed whole seconds. Every branch uses a strict >, so exactly 3600 s reads as 60
		// minutes and 7200 s as 2 hours. One second or less, including future dates, keeps "1秒前".
		difference = (currentTime - date.getTime()) / 1000;

		temp = "1秒前";
		// Years are counted as 365-day spans, so 400 days gives 1年前.
		if (difference > oneDay * 365) {
			temp = (int) (difference / (oneDay * 365)) + "年前";
		} else if (difference > oneDay) {
			temp = (int) (difference / oneDay) + "天前";
		} else if (difference > onehour) {
			temp = (int) (difference / onehour) + "小时前";
		} else if (difference > oneMinutesOfTime) {
			temp = (int) (difference / oneMinutesOfTime) + "分前";
		} else if (difference > 1) {
			temp = difference + "秒前";
		}
		return temp;
	}

	// QQ号码合法性验证
	public static boolean checkIsQQ(String qq) {
		// Accepts only 5 to 10 digits; a null input throws.
		return Pattern.compile("^[0-9]{5,10}$").matcher(qq).matches();
	}

	// 验证空白字符串
	public static boolean checkIsBlank(String org) {
		// Matches the empty string or a string made only of whitespace, since \s* already covers
		// tab, CR and LF.
		return Pattern.compile("\\s*|\t|\r|\n").matcher(org).matches();
	}

	// 验证用户名合法性,包括英文或数字
	public static boolean checkUserName(String username) {
		String trim = username.trim();
		// Returns true when the trimmed name is not 5 to 20 letters, digits or underscores, and
		// false when it is.
		return !Pattern.compile("^[a-zA-Z\\d_]{5,20}$").matcher(trim).matches();
	}

}
