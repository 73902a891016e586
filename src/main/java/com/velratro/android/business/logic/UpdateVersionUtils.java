/*
 * Checks a remote service for a newer app version and drives the upgrade prompt through message
 * codes sent to the caller's Handler. getVerParas sends 111 with the parsed UpdateParasHandler
 * when its Status is "0", 331 for another status and 444 when the request fails.
 * saveUpdateParaInfo takes such a result and saves its fields to preferences. It then sends 333
 * when the server version is a higher integer, or JUMP otherwise. showDivTip builds its dialog
 * once per instance: upgrading starts UpdateService and finishes the activity, and any other
 * dismissal sends JUMP.
 */
package com.velratro.android.business.logic;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.library.handler.UpdateParasHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.business.db.GameDbHelper;
import com.velratro.android.business.request.HttpRequester;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.info.AppConfig;
import com.britenix.android.game5173.service.UpdateService;
import com.britenix.android.game5173.utils.PhoneInfoUtils;
import com.britenix.android.game5173.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public class UpdateVersionUtils {
	String paraInfo;
	/**
	 * Value 222; the handler receives it when no upgrade will happen, from saveUpdateParaInfo or
	 * from the dialog's dismiss listener.
	 */
	private static final int JUMP = 0xde;
	private String updatemethod;
	private static String updateMessage;
	private Dialog tipDialog;
	private static String downloadURL;
	private String versionCode = null;
	Activity act;// 当前Activity
	String AccessToken;
	String AccessSecret;
	private UpdateParasHandler updateParashandler;
	Handler childHandler;
	private GameDbHelper gameDbHelper;
	private static String serverLastversion;

	/**
	 * Leaves childHandler and gameDbHelper null, so only getCurrentVersion and isUpgrade can be
	 * used on an instance built this way.
	 */
	public UpdateVersionUtils(Activity act) {
		this.act = act;
	}

	/**
	 * 默认構造
	 * 
	 * @param act
	 */

	public UpdateVersionUtils(Activity act, Handler hander) {
		// Token and secret come from the shared commonPrefs, empty when missing. gameDbHelper
		// stays null, so delAllGame needs the four-argument constructor.
		this.act = act;
		AccessSecret = ActivityManagerTool.getInstance().commonPrefs.getString(
				"AccessSecret", "");
		AccessToken = ActivityManagerTool.getInstance().commonPrefs.getString(
				"AccessToken", "");
		this.childHandler = hander;
	}

	/**
	 * 构造
	 * 
	 * @param act
	 *            当前页面Activity
	 * @param AccessSecret
	 *            密钥
	 * @param AccessToken
	 *            秘钥
	 * @param hander
	 *            传递给子线程的handler外部也可以在此类中实现处理其他操作
	 */
	public UpdateVersionUtils(Activity act, String AccessSecret,
			String AccessToken, Handler hander) {
		this.act = act;
		this.AccessSecret = AccessSecret;
		this.AccessToken = AccessToken;
		this.childHandler = hander;
		this.gameDbHelper = new GameDbHelper(act);
	}

	/**
	 * 检查版本参数
	 */
	public void getVerParas() {
		// The request runs off the calling thread, and results come back only as messages to
		// childHandler.
		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					// Builds {"Device":"1","CurrentVersion":"<current version>"}; a current
					// version of 12 gives "CurrentVersion":"12".
					paraInfo = new JSONStringer()
							.object()
							.key("Device")
							.value("1")
							.key("CurrentVersion")
							.value(PhoneInfoUtils.getCurrentVersion(act) + "")
							.endObject().toString();
				} catch (JSONException e) {
					// On failure paraInfo keeps its earlier value, null on a first call, and the
					// request is still sent.
					e.printStackTrace();
				}

				String method = "velratro.cbo.mobileversion.get";
				String restUrl = AppConfig.restApiUrl;

				updateParashandler = (UpdateParasHandler) HttpRequester
						.requestApi(act, new UpdateParasHandler(), method,
								paraInfo, null, null, null, restUrl);
				// The outcome is read from this thread's HttpRequester.resultCode after the call. A
				// value of 1 means the connection succeeded; anything else is reported as 444.
				int code = HttpRequester.resultCode.get();
				if (code == 1) {
					if ("0".equals(updateParashandler.Status)) { // 成功取到数据
						Message msg = childHandler.obtainMessage();
						msg.what = 111;
						msg.obj = updateParashandler;
						childHandler.sendMessage(msg);
					} else { // 返回数据错误
						Message msg = childHandler.obtainMessage();
						msg.what = 331;
						msg.obj = updateParashandler;
						childHandler.sendMessage(msg);
					}
				} else { // 网络连接失败 数据错误
					childHandler.sendMessage(childHandler
							.obtainMessage(444));
				}
			}
		}.start();
	}

	/**
	 * 保存版本信息
	 * 
	 * @param updateParas
	 *            版本更新远程信息
	 * @param commonPrefs
	 *            保存配置信息
	 */
	public void saveUpdateParaInfo(UpdateParasHandler updateParas,
			SharedPreferences commonPrefs) {
		// updateMessage, downloadURL and serverLastversion are static, so they are shared by every
		// instance. The dialog reads them when it is shown and clicked.
		updateMessage = updateParas.paras.info;
		// The preferences are written before isUpgrade, so they hold the latest server values
		// whether or not an upgrade is offered.
		versionCode = updateParas.paras.latestVersion;
		updatemethod = updateParas.paras.isForce;
		downloadURL = updateParas.paras.updateUrl;
		commonPrefs.edit().putString("Information", updateMessage)
				.putString("IsForce", updatemethod)
				.putString("Version", versionCode)
				.putString("UpdateUrl", downloadURL).commit();
		if (isUpgrade(versionCode)) {
			/* 将获取到的版本号转化为 支持 “.”转 */
			if (versionCode != null && !"".equals(versionCode)) {
				// Puts a dot between characters for the dialog title: "123" becomes "1.2.3" and
				// "10" becomes "1.0".
				char[] versionCodeChar = versionCode.toCharArray();
				for (int i = 0; i < versionCodeChar.length; i++) {
					if (i == 0) {
						serverLastversion = versionCodeChar[i] + "";
					} else {
						serverLastversion += "." + versionCodeChar[i];
					}
				}

				// Turns literal backslash-n sequences from the server into line breaks; this
				// happens only on the upgrade path.
				updateMessage = updateMessage.replace("\\n", "\n");
			}
			// 提示玩家平台升级
			Message msg = childHandler.obtainMessage();
			msg.what = 333;
			msg.obj = updateParas;
			childHandler.sendMessage(msg);
		} else {// 已经是最新版本
			childHandler.sendMessage(childHandler.obtainMessage(JUMP));
		}
	}

	/**
	 * 判断服务端是否比本地版本新
	 * 
	 * @param serverVersion
	 *            平台最新版本信息
	 * @return true / false
	 */
	public boolean isUpgrade(String serverVersion) {
		// Versions compare as whole integers: "15" against a current 14 gives true. Null, text
		// that StringUtils.isNumeric rejects, or an equal or lower number gives false.
		return (serverVersion != null && StringUtils.isNumeric(serverVersion) && (getCurrentVersion() < Integer
				.parseInt(serverVersion)));
	}

	/**
	 * 获取当前的版本号
	 * 
	 * @return 当前版本号
	 */
	public int getCurrentVersion() {
		// Stays 0 if the package lookup fails, so any positive server version then counts as
		// newer.
		int versionCode = 0;
		try {
			versionCode = act.getPackageManager().getPackageInfo(
					act.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 删除数据库所有游戏资料
	 */
	public void delAllGame() {

		// 删除所有游戏信息
		gameDbHelper.openDatabase();
		// The games are cleared in one transaction and the database is closed afterwards.
		// gameDbHelper is set only by the four-argument constructor.
		gameDbHelper.getDatabase().beginTransaction();
		gameDbHelper.clearGames();
		gameDbHelper.getDatabase().setTransactionSuccessful();
		gameDbHelper.getDatabase().endTransaction();
		gameDbHelper.getDatabase().close();
	}

	/**
	 * 请输入Title和Msg 来构建弹出框
	 * 
	 * @param Title
	 *            弹窗标题
	 * @param msg
	 *            弹窗内容
	 */
	public void showDivTip(final String Title, String msg) {
		// serverLastversion is static and is set by saveUpdateParaInfo only when it finds an
		// upgrade.
		final String Title2 = Title + serverLastversion;
		String msg2 = msg;

		/* 判斷是否已經存在彈框，不存在創建，存在直接啟動 */
		if (tipDialog == null) {
			tipDialog = new Dialog(act, R.style.MyDialog);
			View view = LayoutInflater.from(act).inflate(R.layout.dialog_tip2,
					null);

			((TextView) view.findViewById(R.id.txtTipTitle)).setText(Title2);
			((TextView) view.findViewById(R.id.txtTipContent)).setText(msg2
					.replace("\\n", "\n"));
			Button btnSubmit = (Button) view.findViewById(R.id.btn_submit);
			btnSubmit.setText("立即升级");
			btnSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent updateIntent = new Intent(act, UpdateService.class);
					// The static downloadURL and updateMessage are read at click time, so they
					// reflect the most recent saveUpdateParaInfo call.
					updateIntent.putExtra("downloadURL", downloadURL);
					updateIntent.putExtra("updateMessage", updateMessage);
					act.startService(updateIntent);
					// Clearing the dismiss listener first keeps cancel() from sending JUMP while
					// the upgrade starts and the activity finishes.
					tipDialog.setOnDismissListener(null);
					tipDialog.cancel();
					act.finish();
				}
			});
			Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
			btnCancel.setText("稍后再说");
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// cancel() fires the dismiss listener, which sends JUMP.
					tipDialog.cancel();
				}
			});
			tipDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							childHandler.sendMessage(childHandler
									.obtainMessage(JUMP));
							tipDialog.cancel();
						}
					});
			tipDialog.show();
			// Content and size are set after show(). The width is five sixths of the screen, e.g.
			// 900 pixels on a 1080-pixel display.
			tipDialog.getWindow().setContentView(view);
			DisplayMetrics dm = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int x = dm.widthPixels * 5 / 6;
			tipDialog.getWindow().setLayout(x, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			// A reused dialog keeps the title and text from its first build; Title and msg from
			// later calls are not applied.
			if (!tipDialog.isShowing()) {
				tipDialog.show();
			}
		}
	}

}
