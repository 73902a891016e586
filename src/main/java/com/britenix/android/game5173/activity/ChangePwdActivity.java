/*
 * Changes the signed-in user's password: checkUserPwd validates both fields, then both passwords
 * are RC4-encrypted with encrKey and sent through GetPwdLogicUtils with the stored Token. Results
 * come back to childHandler, where code 15 means success and starts a logout through
 * LoginLogicUtils. Code 1 clears the stored login fields and restarts FragmentTabsActivity. Code
 * 16 carries a failure, and code 2 with "63" asks for a fresh token. The flag field ensures that
 * repeated submits without editing show a validation message only once.
 */
package com.britenix.android.game5173.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.UpdatePwdHandler;
import com.easemob.chat.EMChatManager;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.GetPwdLogicUtils;
import com.velratro.android.business.logic.LoginLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.crypto.Rc4Cipher;
import com.britenix.android.game5173.utils.DialogUtils;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;

/**
 * 修改密码界面
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_oldpwd;
	private EditText et_newpwd;
	private TextView submit_tv;
	private GetPwdLogicUtils pwdLogicUtils = null;

	/*
	 * 后台所需参数
	 */
	private String oldPwd;
	private String newPwd;
	/**
	 * Holds the message chosen by the last failed checkUserPwd call; it is shown only when that
	 * call returns true.
	 */
	String noticeText;
	private Rc4Cipher rc4;
	/**
	 * The same key encrypts both the old and the new password before they are sent.
	 */
	String encrKey = "YOUR_RC4_KEY";
	private TextView back_tv;
	private ImageView back_iv;
	UpdatePwdHandler updatePwdHandler = null;
	LoginLogicUtils loginLogicUtils = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getInstance().addActivity(this);
		setContentView(R.layout.activity_change_pwd);
		initPages();
		getBaseRequestParaInfo();
		rc4 = new Rc4Cipher();
		dialogUtils = new DialogUtils(this);
		// Sharing childHandler means the logout result comes back through the same switch as the
		// password result.
		loginLogicUtils = new LoginLogicUtils(childHandler);
	}

	Handler childHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Messages that arrive while the activity is finishing are dropped; for every other
			// code the progress dialog is closed first, whatever the outcome.
			if (!ChangePwdActivity.this.isFinishing()) {
				dialogUtils.closeProgressDialog();
				switch (msg.what) {
				case 1:
					Toast.makeText(ChangePwdActivity.this, "您将退出登录!",
							2000).show();
					// The chat logout runs only when a non-empty h_username is stored.
					if (!ActivityManagerTool.userPrefs.getString("h_username",
							"").equals("")) {
						// 退出
						EMChatManager.getInstance().logout();
					}
					clearLoginParaInfo();
					ActivityManagerTool.getInstance().finishFragmentTabs();
					Intent intent = new Intent(ChangePwdActivity.this,
							FragmentTabsActivity.class);
					intent.putExtra("fragment", "0");
					startActivity(intent);
					finish();
					break;
				case 2:
					String msgStr = (String) msg.obj;
					tip(msgStr);
					break;
				case 5:
					NetworkUtils.netError(ChangePwdActivity.this);
					break;
				case 15:
					Toast.makeText(ChangePwdActivity.this, "恭喜您,修改密码成功！",
							2000).show();
					// 统计退出登录事件
					MobclickAgent.onEvent(ChangePwdActivity.this, "loginOut");
					// Logout is attempted only with a network; logouttime records when the request
					// started, not when it finished.
					if (NetworkUtils.isAccessNetwork(ChangePwdActivity.this)) {
						dialogUtils.openProgressDialog();
						loginLogicUtils.LoginOut();
						ActivityManagerTool.commonPrefs
								.edit()
								.putLong("logouttime", System.currentTimeMillis())
								.commit();
					} else {
						Toast.makeText(ChangePwdActivity.this,
								"您现在没有联网！", 2000).show();
					}

					break;
				case 16:
					updatePwdHandler = (UpdatePwdHandler) msg.obj;
					String resultNo = updatePwdHandler.ResultNo;
					String overDueCode = updatePwdHandler.Status;
					// ResultNo "-1" shows the server's description when there is one; otherwise
					// Status "50" means the login expired and opens LoginActivity, and any other
					// status gets a generic failure toast.
					if ("-1".equals(resultNo)) {
						String resultStr = updatePwdHandler.ResultDescription;
						if (resultStr != null && !"".equals(resultStr)) {
							Toast.makeText(ChangePwdActivity.this, resultStr,
									2000).show();
						}
					} else {
						if ("50".equals(overDueCode)) {
							// 登陆过期
							Toast.makeText(ChangePwdActivity.this, "登陆过期...",
									2000).show();
							startActivity(new Intent(ChangePwdActivity.this,
									LoginActivity.class));
						} else {
							// 修改失败
							Toast.makeText(ChangePwdActivity.this, "修改失败！",
									2000).show();
						}
					}
					break;
				default:
					break;
				}
			}

		}
	};
	/**
	 * Either text watcher sets this back to true, and each shown validation toast clears it.
	 * Example: tapping submit twice with a short password toasts once, and editing a field allows
	 * the next toast.
	 */
	boolean flag = true;
	DialogUtils dialogUtils = null;

	/**
	 * Blanks userid, user, Token and h_username in a single synchronous commit.
	 */
	private void clearLoginParaInfo() {
		ActivityManagerTool.userPrefs.edit().putString("userid", "")
				.putString("user", "").putString("Token", "")
				.putString("h_username", "").commit();
	}

	private void tip(String msgStr) {
		// Code "63" triggers a token refresh whose reply returns to childHandler; any other code
		// is reported as a timeout or system error.
		if ("63".equals(msgStr)) {
			GetRequestAndAccessUtils.getToken(true, childHandler);
		} else {
			Toast.makeText(this, "网络超时或系统异常！", 2000).show();
		}
	}

	private void getBaseRequestParaInfo() {
		// Token is read once, in onCreate, and pwdLogicUtils is bound to it only if it was not
		// already created.
		Token = ActivityManagerTool.userPrefs.getString("Token", "");
		if (pwdLogicUtils == null) {
			pwdLogicUtils = new GetPwdLogicUtils(Token, childHandler);
		}
	}

	@Override
	public void initPages() {

		et_oldpwd = (EditText) findViewById(R.id.et_oldpwd);
		et_newpwd = (EditText) findViewById(R.id.et_newpwd);
		submit_tv = (TextView) findViewById(R.id.submit_tv);

		submit_tv.setOnClickListener(this);
		et_oldpwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				flag = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_newpwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				flag = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		back_iv = (ImageView) findViewById(R.id.back_iv);
		back_tv = (TextView) findViewById(R.id.back_tv);
		back_iv.setOnClickListener(this);
		back_tv.setOnClickListener(this);
	}

	/**
	 * 验证原密码和新密码是否合法，不合法时返回 true
	 */
	private boolean checkUserPwd() {
		// This local shadows the field and ends true for invalid input. Checks run in order: old
		// empty, old length 6–20, new empty, new length, then new equal to old. Example: old
		// "abc123" and new "abc" yield the new-length message. Lengths are measured on the
		// untrimmed text.
		boolean flag = true;
		oldPwd = et_oldpwd.getText().toString();
		newPwd = et_newpwd.getText().toString();
		if (oldPwd.trim() == null || "".equals(oldPwd.trim())) {
			noticeText = "请输入原密码";
		} else if (oldPwd.length() < 6 || oldPwd.length() > 20) {
			noticeText = "请输入6-20位的密码";
		}

		else if ((newPwd.trim() == null || "".equals(newPwd.trim()))) {
			noticeText = "请输入新密码";
		} else if (newPwd.length() < 6 || newPwd.length() > 20) {
			noticeText = "请输入6-20位密码";
		} else {
			if (newPwd.equals(oldPwd)) {
				noticeText = "新密码与原密码不能一致！";
			} else {
				flag = false;
			}
		}
		return flag;
	}

	@Override
	public void onClickListener(View v) {
	}

	@Override
	public void getAccessSucCallback() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
		case R.id.back_tv:
			/**** 关闭输入法 *****/
			InputMethodManager inputMethodManager = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					et_newpwd.getWindowToken(), 0);
			finish();
			break;
		case R.id.submit_tv: // 提交修改按钮
			closeInput();
			if (!checkUserPwd()) { // 验证合法
				// The dialog opens before the network check and is closed at once when offline;
				// otherwise it stays open until childHandler receives a reply.
				dialogUtils.openProgressDialog("请求提交中...");
				try {
					if (!NetworkUtils.isAccessNetwork(this)) {
						dialogUtils.closeProgressDialog();
						NetworkUtils.netError(this);
					} else {
						// If encryption throws UnsupportedEncodingException, the trace is printed
						// and no request is sent.
						pwdLogicUtils.changePwd(rc4.encryptString(
								oldPwd, encrKey).toString(), rc4.encryptString(
								newPwd, encrKey).toString(), Token);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				if (flag) {
					flag = false;
					Toast.makeText(this, noticeText, 2000).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 关闭输入法
	 */
	private void closeInput() {
		// Clearing focus first keeps the field from asking for the keyboard again once it is
		// hidden.
		et_newpwd.clearFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(et_newpwd.getWindowToken(),
				0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManagerTool.getInstance().removeActivity(this);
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

}
