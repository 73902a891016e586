/*
 * Application subclass that, on start, loads saved login, location, gesture and exit settings from
 * several private SharedPreferences files into mostly static fields, sets up Easemob chat
 * notifications and a push message handler, and keeps a static list of open activities.
 * addActivity appends to that list, removeActivity drops from it, and exitApp finishes every
 * listed activity, saves a logout time and ends the process. The static fields and preference
 * handles are filled only once onCreate has run, so code that reads them, exitApp included,
 * depends on the application having started.
 */
package com.velratro.android.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.umeng.message.f;
import com.umeng.message.j;
import com.britenix.android.game5173.activity.FragmentTabsActivity;
import com.britenix.android.game5173.crash.CrashHandler;
import com.britenix.android.game5173.model.AccessInfo;
import com.britenix.android.game5173.model.GameHotInfo;
import com.britenix.android.game5173.utils.FileUtils;
import com.britenix.android.game5173.utils.PhoneInfoUtils;

import java.util.LinkedList;
import java.util.List;

public class ActivityManagerTool extends Application {
	/**
	 * Open activities in the order added, the newest at the end; no locking is done around it.
	 */
	public static List<Activity> activityStack = new LinkedList<Activity>();

	private static ActivityManagerTool instance;
	/**
	 * Carries the result of the scan in addActivity past the add and is cleared right after use,
	 * so it holds state only within one call.
	 */
	private boolean duplicateFound = false;

	/**
	 * Classes matched by isExcluded; adding an instance of one first clears every non-excluded
	 * activity from the list.
	 */
	private List<Class<?>> excludedClasses = new LinkedList<Class<?>>();
	public static SharedPreferences commonPrefs;
	public static SharedPreferences userPrefs;

	public String accessToken;
	public String accessSecret;
	public AccessInfo accessInfo;
	public static String token;

	public static String userId;
	public static String userName;
	public static String uuid;

	public String textType = "text";
	public String pictureType = "picture";
	public String sendType = "send";
	public String receiveType = "receive";

	private f pushManager;

	public static SharedPreferences keyWordPrefs;

	private boolean pushEnabled = true;

	public static boolean gestureAdded = false;

	public static SharedPreferences firstPrefs;

	public static boolean oneFirst = true;

	private boolean syncPending = false;

	public static SharedPreferences gotoPrefs;

	public static boolean enabledFlag = true;

	public static boolean openClose = false;
	public static boolean isExits;
	private boolean exitFlag = false;

	public static SharedPreferences gesturePrefs;

	public static SharedPreferences togglePrefs;

	public static SharedPreferences gestureFirstPrefs;

	public static SharedPreferences gestureAddPrefs;

	public static SharedPreferences exitPrefs;

	public static boolean isBackground;

	public static boolean showErrorToast = true;

	@Override
	public void onCreate() {

		super.onCreate();
		// Set after super.onCreate so that getInstance returns this running application.
		instance = this;

		// The file and database folders are this context's own, wherever the system keeps them.
		PhoneInfoUtils.FILE_PATH = getFilesDir().getPath();
		// getParent gives the folder that holds the database file, not the file itself.
		PhoneInfoUtils.DATABASE_PATH = getDatabasePath(PhoneInfoUtils.dbName3).getParent();
		FileUtils.SAVE_PATH = PhoneInfoUtils.FILE_PATH + "/";

		commonPrefs = getSharedPreferences("commom", Context.MODE_PRIVATE);

		accessToken = commonPrefs.getString("AccessToken", "");
		accessSecret = commonPrefs.getString("AccessSecret", "");

		accessInfo = new AccessInfo(accessToken, accessSecret);

		userPrefs = getSharedPreferences("user", Context.MODE_PRIVATE);

		token = userPrefs.getString("Token", "");
		userId = userPrefs.getString("userid", "");
		userName = userPrefs.getString("user", "");
		uuid = userPrefs.getString("uuid", "");

		keyWordPrefs = getSharedPreferences("key_word", Context.MODE_PRIVATE);

		keyWordAdded = keyWordPrefs.getBoolean("is_add", false);

		firstPrefs = getSharedPreferences("frist", Context.MODE_PRIVATE);

		accessTokenText = firstPrefs.getString("is_frist", "");

		locationPrefs = getSharedPreferences("location", Context.MODE_PRIVATE);

		city = locationPrefs.getString("city", "");

		latitude = locationPrefs.getString("lat", "");

		longitude = locationPrefs.getString("long", "");

		gotoPrefs = getSharedPreferences("is_goto", Context.MODE_PRIVATE);

		goNext = gotoPrefs.getBoolean("go_next", false);

		gesturePrefs = getSharedPreferences("gesture", Context.MODE_PRIVATE);

		gestureLine = gesturePrefs.getString("line", "");

		togglePrefs = getSharedPreferences("toggle", Context.MODE_PRIVATE);

		openClose = togglePrefs.getBoolean("open_close", false);

		gestureFirstPrefs = getSharedPreferences("gesture_first",
				Context.MODE_PRIVATE);

		// Unlike the other saved flags, this one defaults to true when nothing has been stored
		// yet.
		oneFirst = gestureFirstPrefs.getBoolean("one_first", true);

		exitPrefs = getSharedPreferences("is_exits_shar", Context.MODE_PRIVATE);

		isExits = exitPrefs.getBoolean("is_esits", false);
		isBackground = exitPrefs.getBoolean("is_background", false);

		gestureAddPrefs = getSharedPreferences("gesture_is_add",
				Context.MODE_PRIVATE);

		gestureAdded = gestureAddPrefs.getBoolean("gesture_add", false);

		EMChat.getInstance().init(getApplicationContext());
		// 打开调试模式
		EMChat.getInstance().setDebugMode(true);

		// 获取到EMChatOptions对象
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setShowNotificationInBackgroud(true);
		// 设置通知栏样式和点击跳转的事件
		options.setNotifyText(new OnMessageNotifyListener() {

			@Override
			public String onSetNotificationTitle(EMMessage message) {
				// 记录有新消息并发送新消息广播
				userPrefs.edit().putBoolean("havemsg", true).commit();
				// Besides supplying the title, this callback saves the flag with commit, which
				// writes synchronously, and broadcasts the message id and sender under the chat
				// manager's new-message action.
				Intent intent = new Intent();
				intent.setAction(EMChatManager.getInstance()
						.getNewMessageBroadcastAction());
				intent.putExtra("msgid", message.getMsgId());
				intent.putExtra("from", message.getFrom());

				String msgtype = "推送消息时的发送的广播" + message.getBody();
				// With a null permission, any receiver registered for the action can get this
				// ordered broadcast.
				sendOrderedBroadcast(intent, null);
				return "示例应用";
			}

			@Override
			public String onNewMessageNotify(EMMessage message) {
				// 返回自定义的状态栏消息
				return "客服发来新消息了哦";
			}

			// fromUsersCount and messageCount are ignored; the same fixed text as
			// onNewMessageNotify is returned.
			@Override
			public String onLatestMessageNotify(EMMessage message, int fromUsersCount,
					int messageCount) {
				// 返回最新消息的提示内容
				return "客服发来新消息了哦";
			}
		});

		CrashHandler.getInstance().init(this);

		pushManager = f.a(this);
		
		 j messageHandler = new j() {

             /** **
              * 该方法决定了开发者对友盟通知栏消息的自定义
              */
             @Override
             public void a(Context context,
                     com.umeng.message.a.a_2 msg) {
                 // The superclass handling runs first, then a long toast of the message's l field,
                 // then the tab screen opens.
                 super.a(context, msg);
                 Toast.makeText(context, msg.l, Toast.LENGTH_LONG).show();
                 Intent intent = new Intent(context,FragmentTabsActivity.class);
                 // startActivity is called on the Application, not on an Activity, so Android
                 // requires a new task for it.
                 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 startActivity(intent);
             }
             
             
         };
		pushManager.a(messageHandler);
	}

	public static ActivityManagerTool getInstance() {
		if (instance == null) {
			instance = new ActivityManagerTool();
		}

		return instance;
	}

	/**
	 * Appends activity to activityStack and returns true once the add succeeds; if its class is
	 * excluded, it first finishes and drops every non-excluded entry, then removes the last older
	 * instance of the same class.
	 */
	public boolean addActivity(Activity activity) {

		int activityStackSize;
		int length = 0;
		if (isExcluded(activity)) {

			for (int i = 0; i < activityStack.size(); i++) {

				if (!isExcluded(activityStack.get(i))) {
					Activity actTemp = activityStack.get(i);
					if (actTemp != null) {
						actTemp.finish();
						activityStack.remove(actTemp);
						// Step back one place, because the remove shifts every later entry down by
						// one.
						i--;
					}
				}
			}

			// The scan below skips the current top entry; with an empty list this is -1 and the
			// loop does not run.
			activityStackSize = activityStack.size() - 1;
			// 记录最后一个同类Activity的位置
			for (int i = 0; i < activityStackSize; i++) {
				if (activityStack.get(i).getClass()
						.equals(activity.getClass())) {
					// Later matches overwrite earlier ones; with X excluded and stack [X1, Y1,
					// X2], adding X3 removes Y1, scans only X1 at index 0, appends X3 and removes
					// index 0, leaving [X2, X3].
					length = i;
					duplicateFound = true;
				}
			}
		}

		if (activityStack.add(activity)) {
			if (duplicateFound) {
				duplicateFound = false;
				// remove(int) drops by position; length was found before the add, and appending at
				// the end leaves earlier indices unchanged.
				activityStack.remove(length);
			}
			return true;
		}

		return false;
	}

	/**
	 * 是否允许添加已存的Activity类
	 * 
	 * @param activity
	 */
	private boolean isExcluded(Activity activity) {

		boolean isExcluded = false;
		for (int i = 0; i < excludedClasses.size(); i++) {
			// Exact class identity is compared, so a subclass of an excluded class is not
			// excluded.
			if (activity.getClass() == excludedClasses.get(i)) {
				isExcluded = true;
				break;
			}
		}

		return isExcluded;
	}

	/**
	 * 从Activity栈中删除Activity
	 * 
	 */
	public static void removeActivity(Activity activity) {
		if (activity != null) {
			// Removes the first entry equal to activity; an activity not in the list leaves it
			// unchanged.
			activityStack.remove(activity);
		}
	}

	/**
	 * 在不关闭系统时加入允许连续添加的Activity
	 * 
	 * @param cls
	 *            Activity类
	 */
	public final void addExcludedClass(Class<?> cls) {
		excludedClasses.add(cls);
	}

	/**
	 * 关闭FragmentTabsActivity
	 */
	public static void finishFragmentTabs() {

		for (Activity act : activityStack) {

			// Only the first FragmentTabsActivity found is finished, and it stays in activityStack
			// until removeActivity drops it.
			if (act.getClass() == FragmentTabsActivity.class) {
				act.finish();
				break;
			}
		}
	}

	/**
	 * 退出app
	 */
	public static void exitApp() {
		// Activities are finished in the order added; the list itself is not cleared here.
		for (Activity act : activityStack) {
			if (act != null) {
				act.finish();
			}
		}
		// commit writes synchronously, so the logout time is saved before System.exit stops the
		// process.
		ActivityManagerTool.commonPrefs.edit().putLong("logouttime",
				System.currentTimeMillis()).commit();
		System.exit(0);
	}

	public static List<GameHotInfo> gameHotInfos = null;

	public static SharedPreferences locationPrefs = null;

	public static boolean goNext = false;
	public static boolean keyWordAdded = false;
	public static String city = "";
	public static String latitude = "";
	public static String longitude = "";

	public static boolean statusFlag = true;
	public static String accessTokenText = "";
	public static String gestureLine = "";

}
