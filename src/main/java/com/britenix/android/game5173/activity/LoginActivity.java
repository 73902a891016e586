/*
 * Runs the login screen: it fetches login parameters through LoginLogicUtils, shows a captcha
 * image when one is supplied, validates the name, password and captcha fields, then hashes the
 * password with the fetched key and submits it. childHandler is passed to each helper built here
 * and to the captcha thread, and it handles their replies by the Message what code: parameters
 * arriving, captcha shown, errors, post-login routing, and the chat-account login that follows
 * saved login info. The from and type extras read in onCreate decide where the screen goes after
 * login or on back. The parameters from getLoginPre must arrive before a submit, because the
 * password hash uses their key.
 */
package com.britenix.android.game5173.activity;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.HuanxinUseraccountHandler;
import com.android.library.handler.LoginHandler;
import com.android.library.handler.LoginPreHandler;
import com.android.library.handler.OrderDetailHandler;
import com.easemob.chat.EMChat;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.HuanXinLogicUtils;
import com.velratro.android.business.logic.LoginLogicUtils;
import com.velratro.android.business.logic.OrderManagerLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.model.ChatConversition;
import com.britenix.android.game5173.model.ChatMessage;
import com.britenix.android.game5173.utils.DialogUtils;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.ImageUtils;
import com.britenix.android.game5173.utils.NetworkUtils;
import com.britenix.android.game5173.utils.PhoneInfoUtils;
import com.britenix.android.game5173.utils.StringUtils;

import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	RelativeLayout back_iv;// 返回图片
	/**
	 * Holds the last login-parameter reply (message 111), which supplies validationToken, Captcha
	 * and PassWordKey.
	 */
	LoginPreHandler preHandler;
	TextView submit_tv, reqister_tv, login_tv, title_tv, getpwd_tv, pwd_line,
			pwd_line2, pwd_line3;
	EditText et_name, et_pwd, validate_et;
	ImageView validate_iv;
	LinearLayout validate_layout;

	LoginHandler LoginHandler;
	LoginLogicUtils utils = null;
	/**
	 * PassWordKey, Captcha and validationToken come from message 111, while name, pwd and code
	 * mirror the input fields and are re-read from them in checkPwdAndName.
	 */
	String PassWordKey, Captcha, clientIP, code, notice_text, facilityId, facilityName,
			name, pwd, user_pwd;
	private OrderManagerLogicUtils orderutils;
	private HuanXinLogicUtils huanxinUtils;

	DialogUtils dialogUtils = null;

	private ChatMessage onemessage;
	List<ChatConversition> querylist;
	private ChatConversition oneconversation;
	private String bizGroup;
	private String bizType;
	private String bizId;
	private String serverType;
	private String content;
	private String userid;
	private HuanxinUseraccountHandler huanxinhandler;
	private OrderDetailHandler orderdetailhandler;
	private final int GET_SUCCESS = 201;
	private String type = "";
	public String text = "text";
	public String picture = "picture";
	public String send = "send";
	public String receive = "receive";
	private boolean ssavecon = true;

	private String from = "";
	/**
	 * Together with the game, area, server and camp fields below, it is filled from the intent
	 * when from is collect_list or collect_detail, and passed on unchanged once login succeeds
	 * (message 202).
	 */
	String cccid = ""; // 分类的id
	String Token;
	private String gameId = "", gameAreaId = "", gameServerId = "", raceId = "",
			typeid = "";
	String SignNo;
	private String gamename = "", areaname = "", servername = "",
			campname = "", price_ = "", productid = "", servertype = "";
	private String realitemprice = "", cateid = "";
	private String typename = "", gm = "";
	private String areaId = "", serverId = "", basictype = "";
	String validationToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the shared activity manager; onDestroy removes it again.
		ActivityManagerTool.getInstance().addActivity(this);
		setContentView(R.layout.activity_login);
		// Views must exist before anything else runs, because the handler cases and watchers touch
		// them directly.
		initPages();
		// Creates utils; this must come before utils.getLoginPre below. childHandler is a field
		// initializer, so it already exists here.
		getBaseRequestPara();
		Intent intent = getIntent();
		if (intent != null) {
			// getStringExtra returns null for a missing extra, so type and from can end up null
			// rather than the empty-string defaults. Later checks use TextUtils.isEmpty or
			// explicit null tests for that reason.
			type = intent.getStringExtra("type");
			from = intent.getStringExtra("from");
			if (!TextUtils.isEmpty(from)) {
				// Only these two sources carry product-browsing context that must be restored
				// after login. Any other from value leaves those fields at their empty defaults.
				if (from.equals("collect_list")) {
					gameId = intent.getStringExtra("tvgameid");
					gameAreaId = intent.getStringExtra("tvareaid");
					gameServerId = intent.getStringExtra("tvserverid");
					raceId = intent.getStringExtra("tvcampid");
					typeid = intent.getStringExtra("tv_typeid");
					cccid = intent.getStringExtra("cccid");

					gamename = intent.getStringExtra("gamename");
					areaname = intent.getStringExtra("areaname");
					servername = intent.getStringExtra("servername");
					campname = intent.getStringExtra("campname");

				} else if (from.equals("collect_detail")) {
					realitemprice = intent.getStringExtra("realitemprice");
					typename = intent.getStringExtra("typename");
					productid = intent.getStringExtra("productid");
					servertype = intent.getStringExtra("servertype");
					typename = intent.getStringExtra("typename");
					gm = intent.getStringExtra("Gm");
					basictype = intent.getStringExtra("tv_typeid");
					areaId = intent.getStringExtra("AreaId");
					serverId = intent.getStringExtra("ServerId");
				}
			}
		}
		facilityId = PhoneInfoUtils.getPhoneIMEI(this);
		facilityName = PhoneInfoUtils.DeviceName();
		// ip
		clientIP = NetworkUtils.getLocalIpAddress();
		// Starts the parameter request; its reply arrives as message 111 and may lead to a captcha
		// image being loaded.
		utils.getLoginPre();
		dialogUtils = new DialogUtils(LoginActivity.this);
	}

	private void getBaseRequestPara() {
		// The helper is bound to whatever Token holds at the time of the call, and to childHandler
		// for its replies. Message 999 calls this again to rebuild it.
		utils = new LoginLogicUtils(LoginActivity.this, Token, childHandler);
	}

	@Override
	public void initPages() {
		back_iv = (RelativeLayout) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);
		login_tv = (TextView) findViewById(R.id.login_tv);
		login_tv.setText("返回");
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("登录");
		reqister_tv = (TextView) findViewById(R.id.reqister_tv);
		reqister_tv.setVisibility(View.VISIBLE);
		reqister_tv.setOnClickListener(this);
		submit_tv = (TextView) findViewById(R.id.submit_tv);
		// Submit starts disabled; the password and captcha watchers enable it once their length
		// thresholds are met.
		submit_tv.setEnabled(false);
		submit_tv.setOnClickListener(this);

		et_name = (EditText) findViewById(R.id.et_name);

		et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					name = et_name.getText().toString();
				}
			}
		});

		// This watcher only ever disables submit, when the trimmed name becomes empty. Enabling is
		// left to the password and captcha watchers.
		et_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				name = et_name.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					submit_tv.setEnabled(false);
					submit_tv.setBackgroundResource(R.drawable.input);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		et_pwd = (EditText) findViewById(R.id.et_pwd);
		validate_et = (EditText) findViewById(R.id.validate_et);
		validate_layout = (LinearLayout) findViewById(R.id.validate_layout);
		// The captcha row is only made visible later, by message 1, so at setup time this check
		// normally passes and the password watcher is attached.
		if (validate_layout.getVisibility() == View.GONE) {
			et_pwd.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					pwd = et_pwd.getText().toString();
					// Re-arms the validation toast, so the next failed submit after any password
					// edit shows its message again.
					flag = true;
					if (!TextUtils.isEmpty(pwd)) {
						// With one to five characters, neither branch runs and the button keeps
						// its previous state. For example, typing "abc" after a disable leaves it
						// disabled, and "abcdef" enables it.
						if (pwd.length() >= 6) {
							submit_tv.setEnabled(true);
							submit_tv.setBackgroundResource(R.drawable.btn_select);
							submit_tv.setTextColor(Color.WHITE);
						}
					} else {
						submit_tv.setEnabled(false);
						submit_tv.setBackgroundResource(R.drawable.input);
					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}

		validate_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				code = validate_et.getText().toString();
				// The two checks run in order, so the second can undo the first. "abc" is enabled
				// and then disabled again; "abcd" stays enabled.
				if (!TextUtils.isEmpty(code)) {
					submit_tv.setEnabled(true);
					submit_tv.setBackgroundResource(R.drawable.btn_select);
					submit_tv.setTextColor(Color.WHITE);
				}
				if (TextUtils.isEmpty(code) || code.length() < 4) {
					submit_tv.setEnabled(false);
					submit_tv.setBackgroundResource(R.drawable.input);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		pwd_line = (TextView) findViewById(R.id.pwd_line);
		pwd_line2 = (TextView) findViewById(R.id.pwd_line2);
		pwd_line3 = (TextView) findViewById(R.id.pwd_line3);
		validate_iv = (ImageView) findViewById(R.id.validate_iv);// 验证码图片
		getpwd_tv = (TextView) findViewById(R.id.getpwd_tv);
		getpwd_tv.setOnClickListener(this);
	}

	@Override
	public void onClickListener(View v) {

	}

	@Override
	public void getAccessSucCallback() {
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back_iv:
			// Coming from "My" without a saved Token, the tab host is finished and restarted. With
			// a Token, this screen simply closes.
			if (!TextUtils.isEmpty(from) && "My".equals(from)) {
				if (TextUtils.isEmpty(ActivityManagerTool.getInstance().userPrefs
						.getString("Token", ""))) {
					ActivityManagerTool.getInstance().finishFragmentTabs();
					intent = new Intent(LoginActivity.this,
							FragmentTabsActivity.class);
					startActivity(intent);
				}
			} else if (!TextUtils.isEmpty(from) && "index".equals(from)) {
				intent = new Intent(LoginActivity.this,
						FragmentTabsActivity.class);
				startActivity(intent);
			} else {
				if (TextUtils.isEmpty(ActivityManagerTool.getInstance().userPrefs
						.getString("Token", ""))) {
					ActivityManagerTool.getInstance().finishFragmentTabs();
					intent = new Intent(LoginActivity.this,
							FragmentTabsActivity.class);
					startActivity(intent);
				}
			}
			finish();
			break;
		case R.id.reqister_tv:
			MobclickAgent.onEvent(this, "kUMRegisterNewAccountButtonClick");
			intent = new Intent(LoginActivity.this, Reg_Step1Activity.class);
			startActivity(intent);
			finish();
			break;
		// checkPwdAndName returns true when validation fails, so the negated test means the inputs
		// are acceptable.
		case R.id.submit_tv:
			MobclickAgent.onEvent(this, "loginSuccess");
			if (!checkPwdAndName()) {
				if (!NetworkUtils.isAccessNetwork(LoginActivity.this)) {
					NetworkUtils.netError(LoginActivity.this);
				} else {
					dialogUtils.openProgressDialog("正在登录中，请稍后...");
					// Hashes the password, takes the 16 characters at positions 8 through 23 of
					// that digest, appends the server's PassWordKey and hashes the result again.
					// This depends on message 111 having set PassWordKey first.
					user_pwd = StringUtils.md5((StringUtils.md5(pwd)).substring(
							8, 24) + PassWordKey);
					utils.signin(facilityId, facilityName, "", "android",
							name, user_pwd, "", true, false, clientIP,
							validationToken, code);
				}
			} else {
				// Shows the validation message only once per password edit; flag is cleared here
				// and set again by the password watcher.
				if (flag) {
					Toast.makeText(LoginActivity.this, notice_text,
							Toast.LENGTH_LONG).show();
				}
				flag = false;

			}
			break;
		case R.id.validate_iv:
			// Tapping the captcha image requests fresh parameters, which brings a new captcha
			// through messages 111 and 1.
			utils.getLoginPre();
			break;
		case R.id.getpwd_tv:
			intent = new Intent(LoginActivity.this,
					GetBackPwd_Step1Activity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	/**
	 * Returns true on failure and leaves the reason in notice_text; it returns false only when
	 * every check passes. Checks run in order: name, password presence, password length between 6
	 * and 20, then the captcha if its row is visible. For example, a 5-character password stops at
	 * the length check.
	 */
	private boolean checkPwdAndName() {
		boolean result = true;
		name = et_name.getText().toString();
		pwd = et_pwd.getText().toString();
		code = validate_et.getText().toString();

		if (name.trim() == null || "".equals(name.trim())) {
			notice_text = "用户名不能为空";
		} else {
			if (pwd.trim() == null || "".equals(pwd.trim())) {
				notice_text = "密码不能为空";
			} else {
				if (pwd.length() < 6 || pwd.length() > 20) {
					notice_text = "请输入6-20位的密码";
				} else {
					if (validate_layout.getVisibility() == View.VISIBLE) {
						// Unlike the checks above, the captcha is tested for emptiness without
						// trimming.
						if (code.trim() == null || "".equals(code)) {
							notice_text = "验证码不能为空";
						} else {
							result = false;
						}
					} else {
						result = false;
					}

				}

			}

		}
		return result;

	}

	// 获取验证码
	Bitmap bitmap = null;

	/**
	 * Fetches the bitmap on a background thread and posts message 1 when done, and message 1
	 * displays it. The returned value is the field as it stood at call time, because the thread
	 * has not finished yet.
	 */
	private Bitmap getImage(final String Captcha) {
		new Thread() {
			public void run() {
				bitmap = ImageUtils.getBitmapFromUrl(Captcha);
				childHandler.sendEmptyMessage(1);
			}
		}.start();
		return bitmap;
	}

	/**
	 * Created as a field on the thread that constructs the activity, so messages are handled there
	 * and view updates are allowed. Messages that arrive after the screen starts finishing are
	 * ignored.
	 */
	Handler childHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (!LoginActivity.this.isFinishing()) {
				Intent intent;
				switch (msg.what) {
				case 111:
					preHandler = (LoginPreHandler) msg.obj;
					validationToken = preHandler.Token;
					Captcha = preHandler.Captcha;
					PassWordKey = preHandler.PasswordKey;
					// A Captcha of null, empty or the literal "null" means no image, and the
					// captcha row stays hidden.
					if (Captcha != null && !"".equals(Captcha)
							&& !"null".equals(Captcha)) {
						getImage(Captcha);
					}

					break;
				case 1:
					// Swaps the divider lines and reveals the captcha row. From then on
					// checkPwdAndName requires a captcha code.
					pwd_line.setVisibility(View.GONE);
					pwd_line2.setVisibility(View.VISIBLE);
					pwd_line3.setVisibility(View.VISIBLE);
					validate_layout.setVisibility(View.VISIBLE);// 验证码布局显示
					validate_iv.setImageBitmap(bitmap);// 设置图片
					validate_iv.setOnClickListener(LoginActivity.this);
					break;
				case 5:
					dialogUtils.closeProgressDialog();
					NetworkUtils.netError(LoginActivity.this);
					break;
				case 202:
					dialogUtils.closeProgressDialog();
					// A non-empty type means the caller wants a result, so the screen returns 7894
					// and closes before any from-based routing.
					if (type != null && !"".equals(type)) {
						setResult(7894);
						finish();
						break;
					}
					if (!TextUtils.isEmpty(from) && "My".equals(from)) {
						ActivityManagerTool.getInstance().finishFragmentTabs();
						intent = new Intent(LoginActivity.this,
								FragmentTabsActivity.class);
						intent.putExtra("fragment", "3");
						startActivity(intent);
						finish();
						break;
					}
					if (!TextUtils.isEmpty(from) && "inver".equals(from)) {
						// These from-specific redirects run only when a Token has been saved.
						// Without one, control falls through to the later checks and finally to a
						// plain finish.
						if (!TextUtils.isEmpty(ActivityManagerTool.getInstance().userPrefs
								.getString("Token", ""))) {
							intent = new Intent(LoginActivity.this,
									InvestigationActivtity.class);
							startActivity(intent);
							finish();
							break;
						}
					}
					if (!TextUtils.isEmpty(from) && "collect_list".equals(from)) {
						if (!TextUtils.isEmpty(ActivityManagerTool.getInstance().userPrefs
								.getString("Token", ""))) {
							intent = new Intent(LoginActivity.this,
									ProductListActivity.class);
							intent.putExtra("tvgameid", gameId);
							intent.putExtra("tvareaid", gameAreaId);
							intent.putExtra("tvserverid", gameServerId);
							intent.putExtra("tvcampid", raceId);
							intent.putExtra("tv_typeid", typeid);
							intent.putExtra("cccid", cccid);
							intent.putExtra("gamename", gamename);
							intent.putExtra("areaname", areaname);
							intent.putExtra("servername", servername);
							intent.putExtra("campname", campname);
							startActivity(intent);
							finish();
							break;
						}
					}
					if (!TextUtils.isEmpty(from) && "collect_detail".equals(from)) {
						if (!TextUtils.isEmpty(ActivityManagerTool.getInstance().userPrefs
								.getString("Token", ""))) {
							intent = new Intent(LoginActivity.this,
									ProductDetailActivity.class);
							intent.putExtra("realitemprice", realitemprice);
							intent.putExtra("typename", typename);
							intent.putExtra("productid", productid);
							intent.putExtra("servertype", servertype);
							intent.putExtra("typename", typename);
							intent.putExtra("Gm", gm);
							intent.putExtra("tv_typeid", basictype);
							intent.putExtra("AreaId", areaId);
							intent.putExtra("ServerId", serverId);
							startActivity(intent);
							finish();
							break;
						}
					}
					if (!TextUtils.isEmpty(from) && "index".equals(from)) {
						intent = new Intent(LoginActivity.this,
								FragmentTabsActivity.class);
						startActivity(intent);
						finish();
						break;
					}
					finish();
					break;
				case 203:
					dialogUtils.closeProgressDialog();
					Toast.makeText(LoginActivity.this, "登录失败", 1000).show();
					break;
				case 333:
					// Saves the returned login info, then reads the saved userid and requests the
					// chat account. huanxinUtils is created here, so message 1211 relies on this
					// case having run first.
					LoginHandler = (LoginHandler) msg.obj;
					if (LoginHandler != null) {
						utils.SaveUserLoginInfo(null, LoginActivity.this,
								LoginHandler);
						userid = ActivityManagerTool.userPrefs.getString(
								"userid", "");
						huanxinUtils = new HuanXinLogicUtils(
								LoginActivity.this, childHandler);
						huanxinUtils.getMyHXaccount();

					}

					break;

				case 1211:
					huanxinhandler = (HuanxinUseraccountHandler) msg.obj;
					String username = huanxinhandler.BizResult;
					// Stores the chat user name in preferences before initialising the chat SDK
					// and logging in with that name.
					ActivityManagerTool.userPrefs.edit()
							.putString("h_username", username).commit();
					EMChat.getInstance().init(getApplicationContext());
					EMChat.getInstance().setDebugMode(true);
					huanxinUtils.login(username);

					break;
				case 444:
					dialogUtils.closeProgressDialog();
					LoginHandler = (LoginHandler) msg.obj;
					// The device-binding screen opens on top of this one, which stays open so that
					// returning to it works.
					String phone_num = LoginHandler.MaskedMobile;
					SignNo = LoginHandler.SignNo;
					intent = new Intent(LoginActivity.this,
							BindDeviceActivity.class);
					intent.putExtra("phone_num", phone_num);
					intent.putExtra("SignNo", SignNo);
					startActivity(intent);
					break;
				case 555:
					dialogUtils.closeProgressDialog();
					LoginHandler = (LoginHandler) msg.obj;
					SignNo = LoginHandler.SignNo;
					String SecurityType = LoginHandler.SecurityType;
					intent = new Intent(LoginActivity.this,
							BindPhoneStep1Activity.class);
					intent.putExtra("SignNo", SignNo);
					intent.putExtra("SecurityType", SecurityType);
					startActivity(intent);
					break;
				case 666:
					dialogUtils.closeProgressDialog();
					LoginHandler = (LoginHandler) msg.obj;
					// ResultNo -2 shows the server feedback, if there is any, and refetches login
					// parameters, which also refreshes the captcha.
					if (-2 == LoginHandler.ResultNo) {
						if (LoginHandler.FeedBackResult != null
								&& !"".equals(LoginHandler.FeedBackResult)) {

							Toast.makeText(LoginActivity.this,
									LoginHandler.FeedBackResult,
									2000).show();
						}
						// 重新获取登录参数（含验证码）
						utils.getLoginPre();
						break;
					}
					// Status "63" triggers a token request through GetRequestAndAccessUtils, with
					// its reply sent back to this handler.
					if ("63".equals(LoginHandler.Status)) {
						GetRequestAndAccessUtils.getToken(true, childHandler);
					}
					break;

				case 999:
					// Rebuilds utils before requesting parameters again, so the helper picks up
					// the current Token.
					getBaseRequestPara();
					utils.getLoginPre();
					break;

				}
			}
		};
	};
	/**
	 * Declared after its use in the watchers, but it is a field, so it starts true as soon as the
	 * activity is constructed.
	 */
	boolean flag = true;

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each input is cleared of focus and the soft keyboard is hidden, so it does not outlive
		// the window.
		closeInput(et_name);
		closeInput(et_pwd);
		closeInput(validate_et);
		ActivityManagerTool.getInstance().removeActivity(this);
		// Frees the captcha bitmap's pixel memory and drops the reference.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	private void closeInput(EditText edt) {
		edt.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent;
			// Mirrors the back-image branch in onClick, except that coming from index reopens the
			// tabs only when a Token exists.
			if (!TextUtils.isEmpty(from) && "My".equals(from)) {
				if (TextUtils.isEmpty(ActivityManagerTool.getInstance().userPrefs
						.getString("Token", ""))) {
					ActivityManagerTool.getInstance().finishFragmentTabs();
					intent = new Intent(LoginActivity.this,
							FragmentTabsActivity.class);
					startActivity(intent);
				}
			} else {
				if (TextUtils.isEmpty(ActivityManagerTool.getInstance().userPrefs
						.getString("Token", ""))) {
					ActivityManagerTool.getInstance().finishFragmentTabs();
					intent = new Intent(LoginActivity.this,
							FragmentTabsActivity.class);
					startActivity(intent);
				} else {
					if (!TextUtils.isEmpty(from) && "index".equals(from)) {
						intent = new Intent(LoginActivity.this,
								FragmentTabsActivity.class);
						startActivity(intent);
					}
				}
			}
			finish();
		}
		// The screen has already been finished above for the back key; other keys get the default
		// handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this screen clears every input and disables submit, so earlier
		// credentials are not reused.
		et_name.setText("");
		et_pwd.setText("");
		validate_et.setText("");
		submit_tv.setEnabled(false);
		submit_tv.setBackgroundResource(R.drawable.input);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below, so the analytics library can track time spent
		// on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
