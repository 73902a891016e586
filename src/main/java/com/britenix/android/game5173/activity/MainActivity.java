/*
 * Runs the splash screen: it starts either a version check or a token request, reacts to an update
 * offer, and loads the hot-game list from json.txt, the local database or the network. It then
 * opens the guide, the gesture check or the tab screen, and finishes itself. Most steps report
 * back as messages to childHandler, whose what codes chain the flow: 999 asks for version data,
 * 333 decides on an update, JUMP fetches hot games, and 555, 666 or 888 enter the app. Offline, a
 * background counter waits about three seconds and then enters the app through timingHandler.
 */
package com.britenix.android.game5173.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.android.library.handler.HotforGameHandler;
import com.android.library.handler.UpdateParasHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.SearchGameLogicUtils;
import com.velratro.android.business.logic.UpdateVersionUtils;
import com.velratro.android.business.request.HttpRequester;
import com.velratro.android.c.storage.HotGameDb;
import com.umeng.a.MobclickAgent;
import com.umeng.message.f;
import com.umeng.message.k;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.model.GameHotInfo;
import com.britenix.android.game5173.model.GestureInfo;
import com.britenix.android.game5173.service.UpdateService;
import com.britenix.android.game5173.utils.FileUtils;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;
import com.britenix.android.game5173.utils.PhoneInfoUtils;
import com.britenix.android.game5173.view.CustomDialogUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActivity {

	/**
	 * Moves on from the version check to fetching hot games; updateVersion sends it when the force
	 * flag is neither "true" nor "false".
	 */
	private static final int JUMP = 222;
	private String updateMessage;
	private String downloadURL;
	private UpdateParasHandler updateParashandler;

	private boolean isDelete = false;
	/**
	 * Preferences "lastaccesstime", assigned only in getHotGame; they hold the "allgame" time of
	 * the last save and the "is_update" marker for an incremental fetch.
	 */
	private SharedPreferences lastAccessTime;
	private boolean notDestroyed = true;

	private UpdateVersionUtils updateUtils = null;
	private GetRequestAndAccessUtils utils = null;

	HotforGameHandler hotGameHandler = null;

	/**
	 * Time of the latest save, formatted yyyy-MM-dd HH:mm:ss; saveHotGame also stamps it on each
	 * new row as GetTime.
	 */
	String curTime = "";

	List<GameHotInfo> hotlist = new ArrayList<GameHotInfo>();
	public static final int GET_HOTGAME_SUC = 555;
	public static final int GET_HOTGAME_FAIL = 666;
	public static final int GET_ERROR = 777;

	private ProgressBar prob = null;

	int Request_ = -1;
	
	private boolean isguided;
	private boolean gesture_add = false;
	private List<GestureInfo> gestureList = null;

	/**
	 * 检查版本更新，获取热门游戏，获取请求参数，获取令牌信息
	 */
	Handler childHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// notDestroyed is cleared in onDestroy, so messages still queued after the activity is
			// destroyed are dropped here instead of opening screens or dialogs.
			if (notDestroyed) {

				// Token and secret are reread for every message, so a token stored by getToken
				// reaches the UpdateVersionUtils built here for this message.
				AccessSecret = ActivityManagerTool.commonPrefs.getString("AccessSecret", "");
				AccessToken = ActivityManagerTool.commonPrefs.getString("AccessToken", "");
				updateUtils = new UpdateVersionUtils(MainActivity.this, AccessSecret, AccessToken, childHandler);
				switch (msg.what) {
				// Sent after the list has been read from json.txt on a background thread; it hides
				// the progress bar and leaves the splash screen.
				case 888:
					prob.setVisibility(View.GONE);
					EntranceApp();
					break;
				case GET_HOTGAME_SUC:
					hotGameHandler = (HotforGameHandler) msg.obj;
					if (hotGameHandler != null) {

						// An empty is_update marker means a full fetch, so the reply is used as
						// the list directly. Otherwise getHotGame started an incremental fetch:
						// the full list is reread from json.txt off the main thread, the marker is
						// cleared, 888 enters the app, and the new games are saved.
						if (TextUtils.isEmpty(lastAccessTime.getString("is_update", ""))) {
							ActivityManagerTool.getInstance().gameHotInfos = hotGameHandler.hotlist;
							prob.setVisibility(View.GONE);
							EntranceApp();
							saveHotGame(hotGameHandler);
						} else {
							new Thread() {
								public void run() {
									try {
										ActivityManagerTool.getInstance().gameHotInfos = FileUtils
												.getJsonString(FileUtils.readTextFile("json.txt"));
									} catch (IOException e) {
										e.printStackTrace();
									}
									lastAccessTime.edit().putString("is_update", "").commit();
									childHandler.sendEmptyMessage(888);
									saveHotGame(hotGameHandler);

								};
							}.start();

						}

					}

					break;
				case JUMP:
					// The version is settled: the hot-game list is fetched, and 555, 666 or 888
					// enters the app.
					getHotGame();
					break;
				// Requests version parameters from an UpdateVersionUtils that was given
				// childHandler.
				case 999:
					updateUtils.getVerParas();
					break;

				// Stores the received parameters only when paras is present.
				case 111:
					updateParashandler = (UpdateParasHandler) msg.obj;
					if (updateParashandler.paras != null) {
						updateUtils.saveUpdateParaInfo(updateParashandler, commom);
					}
					break;
				case 333:
					updateParashandler = (UpdateParasHandler) msg.obj;
					if (updateParashandler.paras != null) {
						updateVersion(updateParashandler.paras.isForce, updateParashandler);
					}
					break;
				// Status "42" offers a retry of the version request, and "63" requests a fresh
				// token. Any other status shows FeedBackResult, or the generic timeout text when
				// FeedBackResult is null or empty.
				case 331:
					updateParashandler = (UpdateParasHandler) msg.obj;
					if (updateParashandler.Status != null) {
						if ("42".equals(updateParashandler.Status)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
							builder.setTitle("友情提示");
							builder.setIcon(R.drawable.title_image2);
							builder.setMessage("访问超时或者系统异常，请重试");
							builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									updateUtils.getVerParas();
								}
							});
							builder.setNegativeButton(R.string.know, null);
							builder.show();
						} else if ("63".equals(updateParashandler.Status)) {
							GetRequestAndAccessUtils.getToken(true, childHandler);
						} else {
							if (updateParashandler.FeedBackResult == null
									|| "".equals(updateParashandler.FeedBackResult)) {
								alertDialog(getString(R.string.errorTitle).toString(),
										getString(R.string.timeout).toString());
							} else {
								alertDialog("获取数据失败", updateParashandler.FeedBackResult);
							}
						}
					}
					break;
				// Generic error dialog; its retry button repeats the version request.
				case 444:
					AlertDialog.Builder alert2 = new AlertDialog.Builder(MainActivity.this);
					alert2.setTitle(R.string.errorTitle);
					alert2.setMessage(R.string.errorContent);
					alert2.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							updateUtils.getVerParas();
						}
					});
					alert2.setNegativeButton(R.string.know, null);
					alert2.show();
					break;
				// msg.obj is a status string. "63" asks for a new token; "42", "51" or a null
				// status enter the app without a new list. Any other status leaves the splash
				// screen waiting.
				case GET_HOTGAME_FAIL:

					String status = (String) msg.obj;
					if (status != null) {
						if ("63".equals(status)) {
							GetRequestAndAccessUtils.getToken(true, childHandler);
							Request_ = 0;
						} else if ("42".equals(status) || "51".equals(status)) {
							EntranceApp();
						}
					} else {
						EntranceApp();
					}
					break;
				}
			}
		}

	};
	private String is_first = "";
	private SearchGameLogicUtils SearchUtils = null;
	int i = 0;

	/**
	 * 保存热门游戏
	 * 
	 * @param hotGameHandler
	 */
	private void saveHotGame(final HotforGameHandler hotGameHandler) {
		// Runs on its own thread to keep database writes off the main thread. When is_first is
		// empty, it writes the first-run flag and saves every game. Otherwise it saves only games
		// whose GameId findById2 cannot find, so existing rows keep their older GetTime. A null
		// list writes nothing, not even the allgame time.
		new Thread() {
			@Override
			public void run() {
				hotlist = hotGameHandler.hotlist;
				curTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				if (hotlist != null) {
					lastAccessTime.edit().putString("allgame", curTime).commit();
					if (TextUtils.isEmpty(is_first)) {
						ActivityManagerTool.getInstance().firstPrefs.edit().putString("is_frist", "1").commit();
						for (int i = 0; i < hotlist.size(); i++) {
							GameHotInfo gameHotInfo = hotlist.get(i);
							gameHotInfo.setGetTime(curTime);
							HotGameDb.save2(MainActivity.this, gameHotInfo);
						}
					} else {
						for (int i = 0; i < hotlist.size(); i++) {
							GameHotInfo gameHotInfo = hotlist.get(i);
							GameHotInfo entity = (GameHotInfo) HotGameDb.findById2(MainActivity.this, gameHotInfo.GameId, GameHotInfo.class);
							if (entity == null) {
								gameHotInfo.setGetTime(curTime);
								HotGameDb.save2(MainActivity.this, gameHotInfo);
							}
						}
					}
				}
			};
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered with ActivityManagerTool here; onDestroy removes it again.
		ActivityManagerTool.getInstance().addActivity(this);
		MobclickAgent.c(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		f.a(this).a();
		f.a(this).g();
		String token = k.d(this);// 获得友盟推送token

		ActivityManagerTool.getInstance().addExcludedClass(FragmentTabsActivity.class);

		prob = (ProgressBar) findViewById(R.id.prob);
		prob.setVisibility(View.VISIBLE);

		// Reset so the offline counter counts three fresh seconds.
		waitingSeconds = 0;

		PhoneInfoUtils.MoveDataBase(this);
		PhoneInfoUtils.copyFile(this);
		utils = new GetRequestAndAccessUtils();

		// With network access, a stored token and secret go straight to the version check through
		// message 999; if either is missing, a token is requested first. Offline, the timer enters
		// the app.
		if (!isDelete) {
			if (NetworkUtils.isAccessNetwork(this)) {
				if (ActivityManagerTool.commonPrefs != null
						&& !TextUtils.isEmpty(ActivityManagerTool.commonPrefs.getString("AccessToken", ""))
						&& !TextUtils.isEmpty(ActivityManagerTool.commonPrefs.getString("AccessSecret", ""))) {
					childHandler.sendMessage(childHandler.obtainMessage(999));
				} else {
					GetRequestAndAccessUtils.getToken(false, childHandler);
				}
			} else {
				timingThread();
			}
		}
		// childHandler is bound to the main thread, so its messages run only after onCreate
		// returns; is_first is therefore set before getHotGame or saveHotGame branch on it.
		is_first = ActivityManagerTool.getInstance().firstPrefs.getString("is_frist", "");
		if (!TextUtils.isEmpty(is_first))
			PhoneInfoUtils.MoveDataBase2(this, childHandler);
	}

	/**
	 * 计时器
	 */
	private int waitingSeconds;
	/**
	 * Receives the single message that timingThread posts.
	 */
	private Handler timingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (notDestroyed) {
				EntranceApp();
			}
		}
	};

	/**
	 * 计时器线程
	 */
	private void timingThread() {
		// Sleeps one second per loop and counts; when waitingSeconds reaches 3 it posts one
		// message, and timingHandler enters the app.
		new Thread(new Runnable() {
			@Override
			public void run() {
				do {
					try {
						Thread.sleep(1000);
						waitingSeconds++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (waitingSeconds != 3);
				timingHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * With no first-run flag or no json.txt, it fetches the full list from the fixed start time.
	 * If HttpRequester.isTimeout finds the allgame time within the 1440 limit, it rereads json.txt
	 * and sends 888. Otherwise it fetches games newer than the latest stored GetTime.
	 */
	private void getHotGame() {
		// First assignment of lastAccessTime; it happens before any 555 reply that reads it.
		lastAccessTime = getSharedPreferences("lastaccesstime", Context.MODE_PRIVATE);
		SearchUtils = new SearchGameLogicUtils(childHandler);

		if (TextUtils.isEmpty(is_first) || !FileUtils.isExists("json.txt")) {
			SearchUtils.getHotGame2("2013-01-12 11:12:59");
		} else {
			if (!HttpRequester.isTimeout(lastAccessTime.getString("allgame", ""), 1440)) {
				new Thread() {
					public void run() {
						super.run();

						String textFile = "";
						try {
							textFile = FileUtils.readTextFile("json.txt");
						} catch (IOException e) {
							e.printStackTrace();
						}
						ActivityManagerTool.getInstance().gameHotInfos = FileUtils.getJsonString(textFile);
						childHandler.sendEmptyMessage(888);
					};
				}.start();
			} else {
				// Sorted by GetTime descending, so index 0 carries the newest stamp, which becomes
				// the start of the incremental request.
				List<GameHotInfo> findAllByWhere = HotGameDb.findAllByWhere2(this, GameHotInfo.class, "GetTime",
						"GetTime desc");
				if (findAllByWhere != null && findAllByWhere.size() > 0) {
					GameHotInfo gameHotInfo = findAllByWhere.get(0);
					if (gameHotInfo != null) {

						// Tells the 555 branch that the reply holds only newer games, so the full
						// list must come from json.txt. With no stored row, nothing is requested
						// and no message follows.
						lastAccessTime.edit().putString("is_update", "true").commit();
						SearchUtils.getHotGame2(gameHotInfo.getTime);
					}
				}
			}
		}
	}

	/**
	 * 进入APP,选择跳转界面
	 */
	private void EntranceApp() {
		// Picks the next screen. A GuidVersion of 0, or one that differs from the current version,
		// opens GuideActivity_. Otherwise the app opens GestureVerifyActivity with from=main when
		// gesture_add is set and the user's first GestureInfo row is open. In all other cases any
		// running tab screen is finished and FragmentTabsActivity starts.
		SharedPreferences shard = this.getSharedPreferences("user", Context.MODE_PRIVATE);
		int guidversion = shard.getInt("GuidVersion", 0);
		// Still null when the offline timer enters the app before any childHandler message; this
		// constructor gets no handler.
		if (updateUtils == null) {
			updateUtils = new UpdateVersionUtils(MainActivity.this);
		}
		if (isguided == false && guidversion!=0&& guidversion ==updateUtils.getCurrentVersion()) {
			gesture_add = ActivityManagerTool.getInstance().gestureAddPrefs.getBoolean("gesture_add", false);
			userId = ActivityManagerTool.getInstance().userPrefs.getString("userid", "");
			if (gesture_add) {
				gestureList = HotGameDb.findAllByWhere3(this, GestureInfo.class, "userId='" + userId
						+ "'");
				if (gestureList != null && gestureList.size() > 0 && gestureList.get(0).isOpen_close()) {
					Intent intent = new Intent(this, GestureVerifyActivity.class);
					intent.putExtra("from", "main");
					startActivity(intent);
				} else {
					ActivityManagerTool.getInstance().finishFragmentTabs();
					startActivity(new Intent(this, FragmentTabsActivity.class));
				}
			} else {
				ActivityManagerTool.getInstance().finishFragmentTabs();
				startActivity(new Intent(this, FragmentTabsActivity.class));
			}
		} else {
			startActivity(new Intent(this, GuideActivity_.class));
		}
		// Runs on every path, so the splash screen does not stay behind the next screen.
		finish();
	}

	@Override
	public void initPages() {

	}

	@Override
	public void onClickListener(View v) {

	}

	/**
	 * 版本更新的方法
	 * 
	 * @param isForce
	 *            是否强制更新
	 * @param result
	 *            更新信息
	 */
	public void updateVersion(String isForce, final UpdateParasHandler result) {

		// Kept in fields because the dialog's click listener reads them later. "true" shows a
		// dialog whose button starts UpdateService with the URL and message and then closes the
		// splash. "false" calls delAllGame and shows the new-version tip. Any other non-null value
		// continues to the hot-game fetch through JUMP.
		updateMessage = result.paras.info;
		downloadURL = result.paras.updateUrl;
		if (result.paras.isForce != null) {
			if ("true".equals(isForce)) {

				final Dialog tempDialog = new Dialog(MainActivity.this, R.style.MyDialog);
				CustomDialogUtils.show(MainActivity.this, tempDialog, "升级提示", result.paras.info, "立即更新",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								tempDialog.dismiss();
								Intent intent = new Intent(MainActivity.this, UpdateService.class);
								intent.putExtra("downloadURL", downloadURL);
								intent.putExtra("updateMessage", updateMessage);
								startService(intent);
								MainActivity.this.finish();
							}
						});
			} else if ("false".equals(isForce)) {

				updateUtils.delAllGame();
				updateUtils.showDivTip("发现新版本", updateMessage);
			} else {

				childHandler.sendMessage(childHandler.obtainMessage(JUMP));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void getAccessSucCallback() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared after super.onDestroy, so later handler messages, including the timer's, are
		// ignored.
		notDestroyed = false;
		ActivityManagerTool.getInstance().removeActivity(this);
	}

}
