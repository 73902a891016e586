/*
 * Base activity that loads the stored access and user credentials on creation and gives subclasses
 * shared helpers for logging out, sharing, re-login and dialogs. Each network call runs on a plain
 * background thread. The thread builds a method name and a JSON parameter string under a lock on
 * the activity, then signs and sends them through HttpRequester. It then posts a message code to
 * one of two main-thread handlers: handler for logout and token results, shareHandler for share
 * parameters. Those handlers read the parsed response objects that the threads stored in fields,
 * so each field is set before its message is sent.
 */
package com.velratro.android.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.library.handler.GetAccessHandler;
import com.android.library.handler.GetRequestHandler;
import com.android.library.handler.LogOutHandler;
import com.android.library.handler.ParasHandler;
import com.velratro.android.business.request.HttpRequester;
import com.velratro.android.c.storage.HotGameDb;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.activity.GestureVerifyActivity;
import com.britenix.android.game5173.activity.LoginActivity;
import com.britenix.android.game5173.info.AppConfig;
import com.britenix.android.game5173.model.AccessInfo;
import com.britenix.android.game5173.model.GestureInfo;
import com.britenix.android.game5173.service.HomeWatcherReceiver;
import com.britenix.android.game5173.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

@SuppressLint("HandlerLeak")
public abstract class BaseActivity extends FragmentActivity {
	/**
	 * Message codes matched in the switch of handler or shareHandler; ERROR is handled by both,
	 * with the same dialog.
	 */
	public static final int GETACCESS = 11;
	public static final int REQUEST = 111;
	public static final int ACCESS = 222;
	public static final int REQUESTFAILURE = 331;
	public static final int ACCESSFAILURE = 332;
	public static final int ERROR = 444;
	private static final int FAILURE = 333;
	private static final int LOGOUT = 555;
	private static final int VERSION_OK = 666;
	private static final int GETSHAREPARA = 66111;
	private static final int GETSHAREPARAFAILURE = 66331;
	public ProgressDialog progressDialog = null;
	/**
	 * When false, handler still cancels the progress dialog but skips every other reaction, and
	 * reLogin does nothing.
	 */
	public boolean isstop = true;
	/**
	 * Set by logout(): 1 shows a toast after a successful logout, 2 opens LoginActivity; any other
	 * value does neither.
	 */
	private int loginouttype = 1;
	/**
	 * JSON parameter string of the call being built; it and method are shared by the logout and
	 * share threads, which write them only while holding the activity's lock.
	 */
	private String paraInfo = "{}";// 参数列表
	public SharedPreferences commom;
	private SharedPreferences userpre;
	public String method;
	public Thread thread1;
	public Thread thread2;
	public String AccessToken;
	public String AccessSecret;
	public String userId;
	public String userName;
	public String Token;
	private String UpdateUrl;
	private String Information;
	private String Version;
	/**
	 * Copied from the logout response when its Status is not "0", so the FAILURE case can check it
	 * on the main thread.
	 */
	private String Status;
	// 请求数据来源
	private LogOutHandler logOutHandler;
	public GetRequestHandler requesthandler;
	public GetAccessHandler accesshandler;
	private ParasHandler parashandler;
	public AccessInfo accessInfo;
	private ArrayList<ParasHandler.paras> paraslist;
	// 线程交换数据
	public Handler childHandler;
	/**
	 * Subject and text of the share intent, filled either from the share parameters response or
	 * from the values cached in AppConfig.
	 */
	private String shareTitle;
	private String shareContent;
	private String updateMessage;
	private Dialog tipDialog;
	public static boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Access credentials come from the "commom" preferences and user identity from "user";
		// empty strings mean nothing is stored yet.
		commom = getSharedPreferences("commom", MODE_PRIVATE);
		AccessToken = commom.getString("AccessToken", "");
		AccessSecret = commom.getString("AccessSecret", "");
		accessInfo = new AccessInfo(AccessToken, AccessSecret);
		userpre = getSharedPreferences("user", MODE_PRIVATE);
		Token = userpre.getString("Token", "");
		userId = userpre.getString("userid", "");
		userName = userpre.getString("user", "");
		sp = getSharedPreferences(SHARE, MODE_PRIVATE);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	};

	/**
	 * 重新登陆
	 */
	public void reLogin() {
		// Does nothing when isstop is false; otherwise shows the toast and starts LoginActivity
		// with the same request code 9999 that the FAILURE dialog's login button uses.
		if (isstop) {
			Toast toast = Toast
					.makeText(this, "很抱歉登录超时，请您重新登录。", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 9999);
		}
	}

	/** 初始化页面元素 */
	public abstract void initPages();

	/**
	 * 
	 * @param v
	 *            被点击的控件
	 */
	public abstract void onClickListener(View v);

	/**
	 * 获取accesstoken后执行的方法
	 */
	public abstract void getAccessSucCallback();

	/**
	 * 退出账号
	 * 
	 * @param flag
	 *            1 退出后弹出提示，2 退出后跳转登录页
	 */
	public void logout(int flag) {
		// Read later by the LOGOUT case on the main thread, so it is stored before the thread
		// starts.
		loginouttype = flag;
		showProgressDialog("正在退出登录，请稍候...");
		// Reloads Token so the logout uses the token stored now, not the one read in onCreate.
		userpre = getSharedPreferences("user", MODE_PRIVATE);
		Token = userpre.getString("Token", "");
		new Thread() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				// The lock keeps the other thread from overwriting method and paraInfo between
				// setting them and building params; the token is added after the lock, into this
				// thread's own map.
				synchronized (BaseActivity.this) {
				method = "velratro.passport.logout";

				try {
					// Logout sends an empty JSON object, "{}".
					paraInfo = new JSONStringer().object().endObject()
							.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params = (HashMap<String, String>) HttpRequester.buildParams(method, paraInfo);
				}
				params.put("token", Token);
				HttpRequester.signParams(params);
				// The parsed response is kept in logOutHandler so the LOGOUT case can read
				// ResultNo and ResultDescription.
				logOutHandler = (LogOutHandler) HttpRequester.requestApi(BaseActivity.this,
						new LogOutHandler(), params.get("method"), params.get("paraInfo"), null, Token,
						null, AppConfig.restApiUrl);
				// A result code other than 1 posts ERROR; with 1, Status "0" posts LOGOUT and any
				// other Status is saved and posts FAILURE.
				if (HttpRequester.resultCode.get() == 1) {
					if (logOutHandler.Status.equals("0")) {
						handler.sendMessage(handler.obtainMessage(LOGOUT));
					} else {
						Status = logOutHandler.Status;
						handler.sendMessage(handler.obtainMessage(FAILURE));
					}
				} else {
					handler.sendMessage(handler.obtainMessage(ERROR));
				}
			}
		}.start();
	}

	private String SHARE = "openhead";
	private boolean isOpenType = false;
	private SharedPreferences sp;

	/**
	 * Returns the open/close flag of the first stored gesture record for the current user, or
	 * false when the gesture_add preference is unset or no record exists; it also overwrites
	 * userId with the value in ActivityManagerTool.userPrefs.
	 */
	private boolean openHead() {
		boolean is = false;
		ActivityManagerTool.getInstance();
		gesture_add = ActivityManagerTool.gestureAddPrefs.getBoolean(
				"gesture_add", false);
		userId = ActivityManagerTool.userPrefs.getString("userid", "");
		if (gesture_add) {
			// Records are selected by a where clause built from userId.
			gestureList = HotGameDb.findAllByWhere3(this, GestureInfo.class, "userId='"
					+ userId + "'");
		} else {
			gestureList = new ArrayList<GestureInfo>();
		}
		if (!gestureList.isEmpty()) {
			is = gestureList.get(0).isOpen_close();
		}
		return is;
	}

	/**
	 * Static, so a single receiver reference is shared by every instance of this class.
	 */
	private static HomeWatcherReceiver mHomeKeyReceiver = null;

	private static void registerHomeKeyReceiver(Context context) {
		mHomeKeyReceiver = new HomeWatcherReceiver();
		// ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the system closes its dialogs, for example
		// on a Home key press.
		final IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

		context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	private static void unregisterHomeKeyReceiver(Context context) {
		// Unregisters only when a receiver has been created.
		if (null != mHomeKeyReceiver) {
			context.unregisterReceiver(mHomeKeyReceiver);
		}
	}

	// 分享
	public void share() {
		// An empty AppConfig.userId means no share parameters have been fetched yet, so a fetch
		// runs; otherwise the title and text cached in AppConfig.sessionId and AppConfig.userId
		// are reused without a network call.
		if (AppConfig.userId.equals("")) {
			getShareParas();
		} else {
			shareTitle = AppConfig.sessionId;
			shareContent = AppConfig.userId;
			shareHandler.sendMessage(shareHandler.obtainMessage(GETSHAREPARA));
		}
	}

	// 分享相关
	Handler shareHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETSHAREPARA:
				// Builds a plain-text ACTION_SEND and shows the system chooser with an empty
				// title.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
				intent.putExtra(Intent.EXTRA_TEXT, shareContent);
				intent = Intent.createChooser(intent, "");
				startActivity(intent);
				break;
			case GETSHAREPARAFAILURE:
				// Status "42" offers a retry that re-runs getShareParas; "63" shows nothing; any
				// other status shows the server's FeedBackResult, or a timeout message when it is
				// null or empty.
				if ("42".equals(parashandler.Status)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							BaseActivity.this);
					builder.setTitle("友情提示");
					builder.setIcon(R.drawable.title_image2);
					builder.setMessage("访问超时或者系统异常，请重试");
					builder.setPositiveButton(R.string.retry,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg,
										int sumthin) {
									getShareParas();
								}
							});
					builder.setNegativeButton(R.string.know, null);
					builder.show();
				} else {
					if ("63".equals(parashandler.Status)) {

					} else {
						if (parashandler.FeedBackResult == null
								|| "".equals(parashandler.FeedBackResult)) {
							alertDialog(
									getString(R.string.errorTitle).toString(),
									getString(R.string.timeout).toString());
						} else {
							alertDialog("获取数据失败", parashandler.FeedBackResult);
						}
					}
				}
				break;
			// Network failure: the negative button closes this activity and the positive button
			// only dismisses the dialog.
			case ERROR:
				AlertDialog.Builder errorBuilder = new AlertDialog.Builder(
						BaseActivity.this);
				errorBuilder.setTitle(R.string.errorTitle);
				errorBuilder.setMessage(R.string.errorContent);
				errorBuilder.setPositiveButton(R.string.retry,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int sumthin) {

							}
						});
				errorBuilder.setNegativeButton(R.string.know,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int sumthin) {
								finish();
							}
						});
				errorBuilder.show();
				break;
			// Code 999 re-runs the fetch.
			case 999:
				getShareParas();
				break;
			}
		}
	};

	/**
	 * 获取分享参数
	 */
	public void getShareParas() {
		// With no network, the shared network error is shown and no thread starts.
		if (!NetworkUtils.isAccessNetwork(this)) {
			NetworkUtils.netError(this);
		} else {
			new Thread() {
				@Override
				public void run() {
					HashMap<String, String> params = new HashMap<String, String>();
					synchronized (BaseActivity.this) {
					method = "Velratro.cbo.para.get";
					try {
						// Produces {"key":"ShareParas","Level":"1"}.
						paraInfo = new JSONStringer().object().key("key")
								.value("ShareParas").key("Level").value("1")
								.endObject().toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					params = (HashMap<String, String>) HttpRequester.buildParams(method, paraInfo);
					}
					HttpRequester.signParams(params);
					parashandler = (ParasHandler) HttpRequester.requestApi(BaseActivity.this,
							new ParasHandler(), params.get("method"), params.get("paraInfo"), null,
							null, null, AppConfig.restApiUrl);
					// Status "0" posts GETSHAREPARA even when parasList is null or empty; in that
					// case the title and text keep whatever values they had before.
					if (HttpRequester.resultCode.get() == 1) {
						if ("0".equals(parashandler.Status)) {
							if (parashandler.parasList != null
									&& parashandler.parasList.size() > 0) {
								paraslist = parashandler.parasList;
								// Keys match exactly. A pair with key "ShareParas.ShareTitle" and
								// value "Hi" sets shareTitle to "Hi" and caches it in
								// AppConfig.sessionId, and "ShareParas.ShareContent" goes to
								// shareContent and AppConfig.userId. Other keys are ignored, and a
								// later duplicate key overwrites an earlier one.
								for (int i = 0; i < paraslist.size(); i++) {
									if ("ShareParas.ShareTitle"
											.equals(paraslist.get(i).key)) {
										shareTitle = paraslist.get(i).value;
										AppConfig.sessionId = shareTitle;
									} else if ("ShareParas.ShareContent"
											.equals(paraslist.get(i).key)) {
										shareContent = paraslist.get(i).value;
										AppConfig.userId = shareContent;
									}
								}
							}
							shareHandler.sendMessage(shareHandler
									.obtainMessage(GETSHAREPARA));
						} else {
							shareHandler.sendMessage(shareHandler
									.obtainMessage(GETSHAREPARAFAILURE));
						}
					} else {
						shareHandler.sendMessage(shareHandler
								.obtainMessage(ERROR));
					}
				};
			}.start();
		}
	}

	/**
	 * 弹出提示框
	 * 
	 * @param title
	 *            提示框标题
	 * @param message
	 *            提示信息
	 */
	protected void alertDialog(String title, String message) {
		// A single OK button that only dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确定", null);
		builder.show();
	}

	/**
	 * 弹出提示框
	 * 
	 * @param title
	 *            提示框标题
	 * @param message
	 *            提示信息
	 * @param clazz
	 *            回调Action，一般为下一个要启动的Activity
	 */
	protected void alertDialog(String title, String message,
			final Class<?> clazz) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int sumthin) {
				// With a null clazz the OK button just dismisses; otherwise the target activity
				// starts and this one finishes.
				if (clazz != null) {
					Intent intent = new Intent();
					intent.setClass(BaseActivity.this, clazz);
					startActivity(intent);
					finish();
				}
			}
		});
		builder.show();
	}

	/**
	 * 显示进度条
	 * 
	 * @param message
	 *            提示信息
	 */
	public void showProgressDialog(String message) {
		// Dismisses any earlier dialog first, so only one progress dialog is on screen; handler
		// cancels it when any result arrives.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void showProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(this);
		// Same as the overload above, with a default loading message.
		progressDialog.setMessage("正在加载数据，请稍候...");
		progressDialog.show();
	}

	/**
	 * 接口返回数据统一处理
	 * 
	 */
	Handler handler = new Handler() {
		// Runs on the main thread; the progress dialog is cancelled before the isstop check, so it
		// closes even when the rest is skipped.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			if (isstop) {
				switch (msg.what) {
				case REQUEST:// 请求request成功
					// Saves the request token pair from requesthandler into "commom", then posts
					// GETACCESS to this same handler.
					commom.edit()
							.putString("RequestToken",
									requesthandler.RequestToken)
							.putString("RequestSecret",
									requesthandler.RequestSecret).commit();
					handler.sendMessage(handler.obtainMessage(GETACCESS));
					break;
				case REQUESTFAILURE:// 请求request失败
					// Status "60" gets a dialog whose retry button only dismisses; other statuses
					// show FeedBackResult, or the timeout message when it is empty.
					if ("60".equals(requesthandler.Status)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								BaseActivity.this);
						builder.setTitle("友情提示");
						builder.setMessage("获取request数据失败");
						builder.setPositiveButton(R.string.retry,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,
											int sumthin) {
									}
								});
						builder.setNegativeButton(R.string.know, null);
						builder.show();
					} else {
						if (requesthandler.FeedBackResult == null
								|| "".equals(requesthandler.FeedBackResult)) {
							alertDialog(
									getString(R.string.errorTitle).toString(),
									getString(R.string.timeout).toString());
						} else {
							alertDialog("获取数request据失败",
									requesthandler.FeedBackResult);
						}
					}
					break;
				case ACCESSFAILURE:// 获取access失败
					// Status "61" gets a dismiss-only dialog, "62" shows nothing, and others show
					// FeedBackResult or the timeout message.
					if ("61".equals(accesshandler.Status)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								BaseActivity.this);
						builder.setTitle("友情提示");
						builder.setMessage("获取access数据失败");
						builder.setPositiveButton(R.string.retry,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,
											int sumthin) {
									}
								});
						builder.setNegativeButton(R.string.know, null);
						builder.show();
					} else {
						if ("62".equals(accesshandler.Status)) {

						} else {
							if (accesshandler.FeedBackResult == null
									|| "".equals(accesshandler.FeedBackResult)) {
								alertDialog(
										getString(R.string.errorTitle)
												.toString(),
										getString(R.string.timeout).toString());
							} else {
								alertDialog("友情提示",
										accesshandler.FeedBackResult);
							}
						}
					}
					break;
				case VERSION_OK:
					// Turns each character of Version into a dotted part, so "123" becomes
					// "1.2.3". It then turns literal backslash-n sequences in Information into
					// line breaks and prefixes the new-version line; the result stays in
					// Information.
					if (Version != null && !"".equals(Version)) {
						char str[] = Version.toCharArray();
						String versionString = "";
						for (int i = 0; i < str.length; i++) {
							if (i == 0) {
								versionString = new StringBuilder()
										.append(str[i]).toString();
							} else {
								versionString = new StringBuilder()
										.append(versionString).append(".")
										.append(str[i]).toString();
							}
						}
						Information = Information.replace("\\n", "\n");
						Information = "发现新版本" + versionString + "\n"
								+ Information;
					}
					break;
				case ACCESS:// 请求access成功
					// The values are written through ActivityManagerTool.commonPrefs and then read
					// back into the fields.
					ActivityManagerTool.commonPrefs.edit()
							.putString("AccessToken",
									accesshandler.AccessToken)
							.putString("AccessSecret",
									accesshandler.AccessSecret).commit();
					AccessToken = ActivityManagerTool.commonPrefs.getString("AccessToken", "");
					AccessSecret = ActivityManagerTool.commonPrefs.getString("AccessSecret", "");
					// Tells the subclass's childHandler that the access credentials are now
					// stored.
					childHandler.sendEmptyMessage(999);
					break;
				case FAILURE:
					// Only Status "50" gets a reaction, a login prompt; other failure statuses
					// show nothing.
					if ("50".equals(Status)) {
						new AlertDialog.Builder(BaseActivity.this)
								.setTitle("友情提示")
								.setIcon(R.drawable.title_image2)
								.setMessage("很抱歉登录超时，请您重新登录！")
								.setPositiveButton(
										"登录",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent(
														BaseActivity.this,
														LoginActivity.class);
												startActivityForResult(intent,
														9999);
											}
										})
								.setNegativeButton("取消", null).show();
					}
					break;
				case LOGOUT:
					// "0".endsWith(ResultNo) is true when ResultNo is "0" and also when it is
					// empty.
					if ("0".endsWith(logOutHandler.ResultNo)) {
						userpre = getSharedPreferences("user", MODE_PRIVATE);
						// Clears the stored token, user id and user name in preferences; the
						// fields of this activity keep their earlier values.
						userpre.edit().putString("Token", "")
								.putString("userid", "").putString("user", "")
								.commit();
						if (loginouttype == 1) {
							// Toast duration 0 is LENGTH_SHORT.
							Toast.makeText(BaseActivity.this
									.getApplicationContext(), "您成功退出登录！", 0)
									.show();
						} else if (loginouttype == 2) {
							Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					} else {
						// Without a ResultDescription, no dialog is shown.
						if (logOutHandler.ResultDescription != null) {
							new AlertDialog.Builder(BaseActivity.this)
									.setTitle("提示！")
									.setIcon(R.drawable.title_image2)
									.setMessage(
											logOutHandler.ResultDescription)
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											}).show();
						}
					}
					break;
				case ERROR:
					AlertDialog.Builder errorBuilder = new AlertDialog.Builder(
							BaseActivity.this);
					errorBuilder.setTitle(R.string.errorTitle);
					errorBuilder.setMessage(R.string.errorContent);
					errorBuilder.setPositiveButton(R.string.retry,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg,
										int sumthin) {

								}
							});
					errorBuilder.setNegativeButton(R.string.know,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg,
										int sumthin) {
									finish();
								}
							});
					errorBuilder.show();
					break;
				}
			}
		}
	};

	public void gotoGestureActivity() {
		// Opens gesture verification on top of this activity without finishing it.
		Intent intent = new Intent(BaseActivity.this,
				GestureVerifyActivity.class);
		BaseActivity.this.startActivity(intent);
	}

	/**
	 * Filled by openHead; gesture_add holds the "gesture_add" preference as read at the last
	 * openHead call.
	 */
	private List<GestureInfo> gestureList = null;
	private boolean gesture_add = false;
}
