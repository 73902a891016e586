/*
 * Shows a screen where the user draws a gesture pattern, either to set a new one (extra "from" is
 * "my") or, when "from" is "manager", to check the stored pattern before setting a new one.
 * initView reads the user id and the "gesture_add" preference, loads the user's stored GestureInfo
 * row, restores its error count and lock time, and then calls setValue to build a
 * GestureContentView with check callbacks. Failed checks are counted and saved through
 * saveGesture, and at the limit a background thread counts down a lockout by posting START_TIMER
 * and STOP_TIMER to childHandler. A successful check posts UPDATE_STATUS, which rebuilds the view
 * in set mode. In set mode the same pattern of at least 4 points must be drawn twice before it is
 * saved and the screen closes; the shared gesture record collects fields across all of these
 * callbacks.
 */
package com.britenix.android.game5173.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.c.storage.HotGameDb;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.info.ForgetPasswordConfig;
import com.britenix.android.game5173.model.GestureInfo;
import com.britenix.android.game5173.utils.PhoneInfoUtils;
import com.britenix.android.game5173.utils.PxtoDipUtils;
import com.britenix.android.game5173.view.GestureCallbacks;
import com.britenix.android.game5173.view.GestureContentView;
import com.britenix.android.game5173.view.LockIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 手势密码设置界面
 */
public class GestureEditActivity extends BaseActivity implements
		OnClickListener {

	private LockIndicator mLockIndicator;
	private FrameLayout mGestureContainer;
	private GestureContentView mGestureContentView;
	/**
	 * True while waiting for the first drawing of a new pattern; it becomes false once
	 * mFirstPassword holds a valid drawing, so the next drawing is treated as the confirmation.
	 */
	private boolean mIsFirstInput = true;

	/**
	 * Message codes handled by childHandler; START_TIMER and STOP_TIMER come from the timer
	 * thread, and UPDATE_STATUS comes from checkedSuccess.
	 */
	private final static int START_TIMER = 0xC0;
	private final static int STOP_TIMER = 0xC1;
	private final static int UPDATE_STATUS = 0xC2;
	/**
	 * Holds the "from" intent extra: "manager" means check the stored pattern first, and "my"
	 * means go straight to setting one.
	 */
	private String is_from = "";
	/**
	 * Set to true after a successful check in manager mode; it lets onGestureCodeInput accept
	 * set-mode input and marks the saved record as successful.
	 */
	private boolean flag = false;
	/**
	 * Failed checks so far, seeded from the stored error_times; it is reset to 0 when a lockout
	 * starts.
	 */
	private int count = 0;
	private String curTime = "";
	/**
	 * Lockout length in seconds, used for both new and resumed countdowns.
	 */
	private int defalut_times = 300;
	/**
	 * Remaining lockout seconds; the timer thread decrements it and the handler displays it.
	 */
	int waitingSeconds;
	private int retry;
	private TextView mTextTip;
	private TextView mTextReset, back_tv;
	private ImageView back_iv;
	float scale, scaleDpi;
	/**
	 * Stored pattern code handed to the view so it can check input; it is static, so it keeps its
	 * value across instances of this screen.
	 */
	private static String code;

	Date before_time = null;
	private int seconds = 0;
	/**
	 * Makes setValue call goBackStatus only on its first call, so rebuilding the view after a
	 * successful check does not restart a lockout.
	 */
	private boolean is_start = true;
	/**
	 * One record reused by every callback; each saveGesture writes whatever fields have been set
	 * on it so far.
	 */
	private GestureInfo gesture = new GestureInfo();
	private String userId = "";
	/**
	 * Preference meaning a row has been saved before; it decides whether the row is looked up and
	 * whether saveGesture updates or inserts.
	 */
	private boolean gesture_add = false;
	/**
	 * Loaded only in manager mode when gesture_add is true; in all other cases it stays null.
	 */
	private List<GestureInfo> myList = null;
	String lastTime, error_status;
	private int error_times;
	private Dialog gestureDialog = null;
	/**
	 * Volatile so that the timer thread sees the write made in onDestroy and stops.
	 */
	private volatile boolean mDestroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_setting);
		getParamter();
		initView();
	}

	private void getParamter() {
		is_from = getIntent().getStringExtra("from");
	}

	private int dialogwidth;

	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The reset dialog takes five sixths of the screen width; for example, 1080 px gives 900
		// px.
		dialogwidth = dm.widthPixels * 5 / 6;
		back_iv = (ImageView) findViewById(R.id.back_iv);
		back_tv = (TextView) findViewById(R.id.back_tv);
		back_iv.setOnClickListener(this);
		back_tv.setOnClickListener(this);
		mLockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		scale = GestureEditActivity.this.getResources().getDisplayMetrics().density;
		scaleDpi = GestureEditActivity.this.getResources()
				.getDisplayMetrics().densityDpi;
		// 提示文字
		mTextTip = (TextView) findViewById(R.id.text_tip);
		ActivityManagerTool.getInstance();
		gesture_add = ActivityManagerTool.gestureAddPrefs.getBoolean(
				"gesture_add", false);
		userId = ActivityManagerTool.userPrefs.getString("userid", "");

		mTextReset = (TextView) findViewById(R.id.text_reset);
		mTextReset.setOnClickListener(this);
		String DeviceInfo = PhoneInfoUtils.DeviceName();
		// Paddings are tuned for specific density and dpi pairs, such as 3.0 at 480 dpi or 2.0 at
		// 320 dpi; any other pair falls to the last branch, which lifts the reset text by 20 dp.
		if (scale > 3 && scaleDpi == 640) {
			mGestureContainer.setPadding(PxtoDipUtils.dip2px(this, 30), 0, 0, 0);
			mTextReset.setPadding(0, PxtoDipUtils.dip2px(this, 20), 0, 0);
		} else if (scale == 3 && scaleDpi == 480) {
			mGestureContainer.setPadding(PxtoDipUtils.dip2px(this, 30), 0, 0, 0);
			mTextReset.setPadding(0, 0, 0, 0);
		} else if (scale == 2 && scaleDpi == 320) {
			mGestureContainer.setPadding(PxtoDipUtils.dip2px(this, 30),
					PxtoDipUtils.dip2px(this, 20), 0, 0);
			mTextReset.setPadding(0, 0, 0, 0);
		} else if (scale == 1.5 && scaleDpi == 240) {
			mGestureContainer.setPadding(PxtoDipUtils.dip2px(this, 30),
					PxtoDipUtils.dip2px(this, 20), 0, 0);
			mTextReset.setPadding(0, 0, 0, 0);
		} else {
			mGestureContainer.setPadding(PxtoDipUtils.dip2px(this, 30),
					PxtoDipUtils.dip2px(this, 20), 0, 0);
			mTextReset.setPadding(0, PxtoDipUtils.dip2px(this, -20), 0, 0);
		}
		if (!TextUtils.isEmpty(is_from) && "manager".equals(is_from)) {
			mTextReset.setVisibility(View.VISIBLE);
			if (gesture_add) {
				myList = HotGameDb.findAllByWhere3(GestureEditActivity.this,
						GestureInfo.class, "userId='" + userId + "'");
			}
			if (myList != null && myList.size() > 0) {
				lastTime = myList.get(0).getLockTime();
				error_status = myList.get(0).getError_status();
				error_times = myList.get(0).getError_times();
			}
			// Restores a partial error count; for example, a stored error_times of 2 sets count to
			// 2 and tells the user that 3 tries remain.
			if (!TextUtils.isEmpty(error_status) && "on".equals(error_status)
					&& error_times > 0 && error_times < 5) {
				count = error_times;
				mTextTip.setText("密码错误，还可以再输入"
						+ (5 - error_times) + "次");
				mTextTip.setTextColor(0xffff0000);
			}
			// If the stored lock time cannot be parsed, before_time stays null and seconds stays
			// 0, so waitingSeconds is the full 300, but goBackStatus will not start a timer.
			if (!TextUtils.isEmpty(lastTime)) {
				try {
					before_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.parse(lastTime);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				if (before_time != null) {
					Date mydate = new Date();
					long lTime = mydate.getTime() - before_time.getTime();
					// The millisecond difference is divided before the cast, so seconds
					// is whole seconds since the stored lock time. For example, a lock 120 s ago
					// gives 120000 ms, then 120, and waitingSeconds becomes 300 - 120 = 180.
					seconds = (int) (lTime / 1000);
				}
				waitingSeconds = defalut_times - seconds;
			}
		}
		// The code is taken from the first stored row only when myList was loaded; otherwise the
		// static value is left as it was.
		if (gesture_add) {
			if (myList != null && myList.size() > 0) {
				code = myList.get(0).getInputCode();
			}
		}
		// Mode "my" builds the view for setting with no code to check; every other mode builds it
		// for checking against the stored code and hides the small indicator.
		if (!TextUtils.isEmpty(is_from) && "my".equals(is_from)) {
			setValue(false, "");
		} else {
			if (scale == 3 && scaleDpi == 480
					&& DeviceInfo.contains("MX4")) {
				mTextTip.setPadding(0, PxtoDipUtils.dip2px(this, 20), 0, PxtoDipUtils.dip2px(this, 20));
			} else {
				mTextTip.setPadding(0, PxtoDipUtils.dip2px(this, 20), 0, PxtoDipUtils.dip2px(this, 50));
			}
			setValue(true, code);
			mLockIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(GestureEditActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(GestureEditActivity.this);

	}

	/**
	 * Builds a fresh GestureContentView each time it is called, and its callbacks drive the whole
	 * flow; it is called once from initView and again from UPDATE_STATUS after a successful check.
	 */
	private void setValue(boolean flag, String code) {
		mGestureContentView = new GestureContentView(this, flag, code,
				new GestureCallbacks.CheckListener() {

					@Override
					public void onGestureCodeInput(String inputCode) {
						// Because && binds tighter than ||, input is handled when "from" is "my",
						// or when a check has already passed in manager mode.
						if (!TextUtils.isEmpty(is_from)
								&& "my".equals(is_from) || GestureEditActivity.this.flag) {
							if (scale > 3) {
								mTextTip.setPadding(0, 0, 0, 0);
							}
							mTextTip.setText(getString(R.string.set_gesture_pattern));
							// A drawing shorter than 4 points clears the view, the indicator and
							// any first drawing, so the user starts the pair again.
							if (!isInputPassValidate(inputCode)) {
								mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>最少链接4个点, 请重新输入</font>"));

								// 清空选择
								mGestureContentView.resetAfterDelay(0, 0);
								updateCodeList("");
								mFirstPassword = "";
								mIsFirstInput = true;
							} else {
								if (mIsFirstInput) {
									mTextTip.setText(R.string.set_gesture_pattern);
									mFirstPassword = inputCode;
									updateCodeList(inputCode);
									// 清空选择
									mGestureContentView.resetAfterDelay(0, 0);
								} else {
									// If both drawings match, the pattern is saved with
									// error_status "on" and open_close true, and the screen
									// finishes.
									if (inputCode.equals(mFirstPassword)) {
										if (GestureEditActivity.this.flag) {
											gesture.setIs_success(true);
											MobclickAgent.onEvent(GestureEditActivity.this,
													"GesturePassWordResetSuccess");
										}
										Toast.makeText(GestureEditActivity.this,
												"设置成功", Toast.LENGTH_SHORT).show();
										gesture.setInputCode(inputCode);
										gesture.setError_status("on");
										gesture.setUserId(userId);
										gesture.setOpen_close(true);
										saveGesture();
										// 清空选择
										mGestureContentView.resetAfterDelay(0, 0);
										GestureEditActivity.this.finish();
									} else {
										// On a mismatch the tip shakes, the view clears after 1300
										// ms and the pair starts over from the first drawing.
										mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>与上一次绘制不一致，请重新绘制</font>"));
										Animation shake = AnimationUtils
												.loadAnimation(
														GestureEditActivity.this,
														R.anim.shake);
										mTextTip.startAnimation(shake);
										mGestureContentView
												.resetAfterDelay(1300, 0);
										updateCodeList("");
										mFirstPassword = "";
										mIsFirstInput = true;
									}

								}
								// This runs after every valid drawing; after a mismatch
								// mFirstPassword is empty, so mIsFirstInput stays true.
								if (!TextUtils.isEmpty(mFirstPassword)) {
									mIsFirstInput = false;
								}
							}
						}
					}

					@Override
					public void checkedSuccess() {
						// Only manager mode reacts to a passed check: it clears the lock time and
						// error count, keeps open_close from the stored row, and switches to set
						// mode.
						if(!TextUtils.isEmpty(is_from) && "manager".equals(is_from)){
							mTextTip.setText("请重新绘制解锁图案");
							mTextTip.setTextColor(0xff999999);
							mGestureContentView.resetAfterDelay(0, 0);
							Toast.makeText(GestureEditActivity.this,
								"解锁成功，请重新绘制解锁图案", 1000).show();
							mLockIndicator.setVisibility(View.VISIBLE);
							mTextReset.setVisibility(View.GONE);
							mTextTip.setPadding(0, 0, 0, 0);
							GestureEditActivity.this.flag = true;
							// The handler rebuilds the view through setValue(false, ""); since
							// is_start is already false, no lockout is resumed.
							childHandler.sendEmptyMessage(UPDATE_STATUS);
							gesture.setLockTime("");
							gesture.setError_times(0);
							gesture.setError_status("on");
							gesture.setUserId(userId);
							List<GestureInfo> temp = HotGameDb.findAllByWhere3(
									GestureEditActivity.this,
									GestureInfo.class, "userId='" + userId
											+ "'");
							if (temp != null && temp.size() > 0) {
								gesture.setOpen_close(temp.get(0)
										.isOpen_close());
							}
							saveGesture();
							
						}
					}

					@Override
					public void checkedFail() {
						if (!TextUtils.isEmpty(is_from)
								&& "manager".equals(is_from)) {
							// Each failure is saved at once; for example, count going from 2 to 3
							// gives retry 2.
							count++;
							retry = 5 - count;
							gesture.setError_times(count);
							gesture.setUserId(userId);
							List<GestureInfo> temp = HotGameDb.findAllByWhere3(
									GestureEditActivity.this,
									GestureInfo.class, "userId='" + userId
											+ "'");
							if (temp != null && temp.size() > 0) {
								gesture.setOpen_close(temp.get(0)
										.isOpen_close());
							}
							saveGesture();
							// When the stored status is "on", a lockout starts at the fifth
							// failure; otherwise, or when no row was loaded, it starts at the
							// first.
							if (myList != null && myList.size() > 0
									&& "on".equals(myList.get(0).getError_status())) {
								if (count == 5) {
									waitingSeconds = defalut_times;
									count = 0;
									mGestureContentView.resetAfterDelay(1300,
											1);
									startTimer();
									// The lock time is written in the same format that initView
									// parses, so reopening the screen can resume the countdown.
									SimpleDateFormat formatter = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									curTime = formatter.format(new Date());

									gesture.setLockTime(curTime);
									gesture.setError_status("off");
									gesture.setUserId(userId);
									saveGesture();
								} else
									mGestureContentView.resetAfterDelay(1300,
											0);
							} else {
								if (count == 1) {
									SimpleDateFormat formatter = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									curTime = formatter.format(new Date());
									gesture.setLockTime(curTime);
									gesture.setUserId(userId);
									saveGesture();
									waitingSeconds = defalut_times;
									count = 0;
									mGestureContentView.resetAfterDelay(1300, 1);
									startTimer();
								} else
									mGestureContentView.resetAfterDelay(1300, 0);
							}

							mTextTip.setVisibility(View.VISIBLE);
							// While a restored error count between 1 and 4 is active and the
							// status is not "off", retry is recomputed from the incremented
							// error_times instead of count.
							if (waitingSeconds > 0
									&& (TextUtils.isEmpty(error_status) || !"off"
											.equals(error_status)) && error_times > 0
									&& error_times < 5) {
								error_times++;
								retry = 5 - error_times;
							}
							// A retry of 0 adds a toast saying the pattern was wrong 5 times and
							// to try again in 5 minutes; the remaining-tries text is shown only
							// when the first stored row has status "on".
							if (retry >= 0) {
								if (retry == 0)
									Toast.makeText(
											GestureEditActivity.this,
											"您已5次输错密码，请5分钟后再试", Toast.LENGTH_LONG).show();
								if (myList != null && myList.size() > 0) {
									if ("on".equals(myList.get(0)
											.getError_status()))
										mTextTip.setText("密码错误，还可以再输入"
												+ retry + "次");
									else
										mTextTip.setText("密码错误");
								} else
									mTextTip.setText("密码错误");
							}
							mTextTip.setTextColor(0xffff0000);
							Animation shake = AnimationUtils.loadAnimation(
									GestureEditActivity.this, R.anim.shake);
							mTextTip.startAnimation(shake);
						}
					}
				});
		if (is_start) {
			goBackStatus();
			is_start = false;
		}
		// 将手势视图加入容器
		mGestureContentView.attachTo(mGestureContainer);
		updateCodeList("");
	}

	/**
	 * Nothing is written when the record has no user id; the first insert also sets the
	 * gesture_add preference, so later saves from a screen that loaded the row become updates.
	 */
	private void saveGesture() {
		if (gesture_add) {
			if (myList != null && myList.size() > 0) {
				if (!TextUtils.isEmpty(gesture.getUserId()))
					HotGameDb.update2(GestureEditActivity.this, gesture, "userId='"
							+ userId + "'");
			} else {
				if (!TextUtils.isEmpty(gesture.getUserId()))
					HotGameDb.save2(GestureEditActivity.this, gesture);
			}
		} else {
			if (!TextUtils.isEmpty(gesture.getUserId())) {
				HotGameDb.save2(GestureEditActivity.this, gesture);
				ActivityManagerTool.getInstance();
				ActivityManagerTool.gestureAddPrefs.edit()
						.putBoolean("gesture_add", true).commit();
			}
		}
	}

	/**
	 * Created as a field on the main thread, so its no-argument constructor binds it to the main
	 * looper, and timer messages update views on the UI thread.
	 */
	Handler childHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_TIMER: {
				mTextTip.setText(waitingSeconds + " 秒后重试");
				mTextTip.setTextColor(0xffc70c1e);
				break;
			}
			case STOP_TIMER: {
				mTextTip.setText("请绘制手势密码");
				mTextTip.setTextColor(0xff666666);
				mGestureContentView.resetAfterDelay(0, 0);
				waitingSeconds = defalut_times;
				break;
			}
			// Drops the old view reference and builds a new one in set mode.
			case UPDATE_STATUS: {
				if (mGestureContentView != null)
					mGestureContentView = null;
				setValue(false, "");
				break;
			}
			}
		}
	};

	/**
	 * Resumes a lockout when the stored lock time is less than 300 s old; both status branches
	 * reset count, start the timer and clear the view after 1300 ms.
	 */
	private void goBackStatus() {
		waitingSeconds = defalut_times - seconds;
		if (before_time != null && waitingSeconds > 0) {
			if (!TextUtils.isEmpty(error_status)
					&& "off".equals(error_status)) {
				count = 0;
				startTimer();
				mGestureContentView.resetAfterDelay(1300, 1);
			} else {
				count = 0;
				startTimer();
				mGestureContentView.resetAfterDelay(1300, 1);
			}
		}
	}

	private String mFirstPassword = null;

	/**
	 * Mirrors the drawn code on the small indicator; an empty string clears it.
	 */
	private void updateCodeList(String inputCode) {
		// 更新选择的图案
		mLockIndicator.setPassword(inputCode);
	}

	@Override
	public void getAccessSucCallback() {

	}

	@Override
	public void onClickListener(View view) {
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_iv:
		case R.id.back_tv:
			finish();
			break;
		case R.id.text_reset:
			initGestureDialog();
			break;
		}
	}

	/**
	 * The dialog is built once and then reused on later reset clicks.
	 */
	private void initGestureDialog() {
		if (gestureDialog == null) {
			gestureDialog = new Dialog(this, R.style.MyDialog);
			View view = getLayoutInflater().inflate(R.layout.dialog_phone_used,
					null);
			((TextView) view.findViewById(R.id.title_tv)).setText("您的手势密码将关闭，且账号退出登录");
			Button verifyBtn = (Button) view.findViewById(R.id.login_btn);
			verifyBtn.setText("确定");
			verifyBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Confirming removes the stored gesture row, clears the saved login fields,
					// broadcasts the forget-password action and opens FragmentTabsActivity with
					// "from" set to "verify".
					if (myList != null && myList.size() > 0) {
						HotGameDb.delete2(GestureEditActivity.this, myList.get(0));
					}
					ActivityManagerTool.userPrefs.edit().putString("userid", "")
							.putString("user", "")
							.putString("Token", "")
							.putString("h_username", "").commit();
					LocalBroadcastManager lm = LocalBroadcastManager
							.getInstance(GestureEditActivity.this);
					Intent i = new Intent(ForgetPasswordConfig.forgetPassword);
					lm.sendBroadcast(i);
					i = new Intent(GestureEditActivity.this,
							FragmentTabsActivity.class);
					i.putExtra("from", "verify");
					startActivity(i);
					gestureDialog.dismiss();
					finish();
				}
			});
			Button cancleBtn = (Button) view.findViewById(R.id.cancle_btn);
			cancleBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					gestureDialog.dismiss();
				}
			});
			gestureDialog.show();
			// The content view and width are applied after show().
			gestureDialog.getWindow().setContentView(view);
			gestureDialog.getWindow().setLayout(dialogwidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			gestureDialog.show();
		}
	}

	private boolean isInputPassValidate(String inputPassword) {
		// Rejects null, empty or fewer than 4 characters; for example, a 3-character code returns
		// false.
		if (TextUtils.isEmpty(inputPassword) || inputPassword.length() < 4) {
			return false;
		}
		return true;
	}

	/**
	 * Each call starts a new background thread that posts the remaining seconds once before the
	 * first sleep.
	 */
	private void startTimer() {
		new Thread() {

			@Override
			public void run() {
				childHandler.sendMessage(childHandler
						.obtainMessage(START_TIMER));
				// The thread ends when the count hits exactly 0 or the screen is destroyed. Starting
				// at 300, it posts 300 updates, one per second, and then STOP_TIMER.
				while (true) {
					try {
						Thread.sleep(1000);
						// If the sleep is interrupted, the decrement is skipped for that pass.
						waitingSeconds--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (mDestroyed) {
						break;
					}
					if (waitingSeconds == 0) {
						childHandler.sendMessage(childHandler
								.obtainMessage(STOP_TIMER));
						break;
					}
					childHandler.sendMessage(childHandler
							.obtainMessage(START_TIMER));
				}
			}
		}.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The flag is set before pending messages are removed, so the timer thread stops at its
		// next check and posts nothing more to a destroyed screen.
		mDestroyed = true;
		childHandler.removeCallbacksAndMessages(null);
		// When the manager session did not end in a successful reset, the stored row's
		// error_status is set back to "on".
		if (!TextUtils.isEmpty(is_from) && "manager".equals(is_from)) {
			ActivityManagerTool.getInstance();
			if (ActivityManagerTool.gestureAddPrefs
					.getBoolean("gesture_add", false)) {
				List<GestureInfo> data = HotGameDb.findAllByWhere3(
						GestureEditActivity.this, GestureInfo.class,
						"userId='" + userId + "'");
				if (data != null && data.size() > 0
						&& !data.get(0).isIs_success()) {
					data.get(0).setError_status("on");
					HotGameDb.update2(GestureEditActivity.this, data.get(0),
							"userId='" + userId + "'");
				}
			}
		}
		super.onDestroy();
	}

	@Override
	public void initPages() {
	}
}
