/*
 * Collects a six-digit payment password twice, checks locally that it is six digits and that both
 * entries match, then submits it with the ValidateCode ticket from the launching Intent through
 * SixPwdManagerLogic. Results come back as messages on the handler: 146 carries the server reply,
 * 147 a status string, 148 a network error, and 999 arrives after
 * GetRequestAndAccessUtils.getToken has fetched a fresh token, so the same submit is repeated.
 * checkPwd stores NewPassword in a field so that the retry on 999 resends the same value. On
 * success it finishes the SMS step screen found on ActivityManagerTool's stack, then itself.
 */
package com.britenix.android.game5173.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.SixPwdSendSucHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.SixPwdManagerLogic;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.utils.DialogUtils;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;

/**
 * 设置六位数字支付密码，ValidateCode为短信校验后服务器返回的票据
 */
public class SixSetPayPwdActivity extends BaseActivity implements View.OnClickListener {
	private TextView back_tv;// 返回
	private TextView title_tv;// 标题
	private EditText pwd_et;// 支付密码
	private EditText pwd_confirm_et;// 确认支付密码
	private TextView submit_tv;// 提交
	private String ValidateCode;
	private String NewPassword;
	private String noticeText;
	SixPwdManagerLogic sixpwduils;
	SixPwdSendSucHandler sixpwdsensuc;
	DialogUtils dialogUtils = null;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after finish() has been called are ignored, so no dialog or
			// toast is touched on a closing screen.
			if (isFinishing()) {
				return;
			}
			// Every reply dismisses the progress dialog first, including 999, which then reopens
			// it before resubmitting.
			dialogUtils.closeProgressDialog();
			switch (msg.what) {
			case 146:// 设置成功
				sixpwdsensuc = (SixPwdSendSucHandler) msg.obj;
				// Only ResultNo "0" counts as success; any other value in a 146 reply is shown as
				// a failure.
				if ("0".equals(sixpwdsensuc.ResultNo)) {
					Toast.makeText(SixSetPayPwdActivity.this, "支付密码设置成功", 2000).show();
					// 关闭短信验证页面，回到我的页面
					for (Activity act : ActivityManagerTool.activityStack) {
						// Compares exact classes, so a subclass of SixPayGetMsgActivity would not
						// match; only the first matching instance is finished.
						if (act.getClass() == SixPayGetMsgActivity.class) {
							act.finish();
							break;
						}
					}
					finish();
				} else {
					Toast.makeText(SixSetPayPwdActivity.this, "设置失败", 2000).show();
				}
				break;
			case 147:// 设置失败
				String status = (String) msg.obj;
				// Status "63" shows no message: it fetches a new token with this handler, whose
				// 999 message then repeats the submit.
				if ("63".equals(status)) {
					GetRequestAndAccessUtils.getToken(true, handler);
				} else if ("42".equals(status) || "51".equals(status)) {
					Toast.makeText(SixSetPayPwdActivity.this, "访问超时或者系统异常，请重试", 2000).show();
				} else if ("50".equals(status)) {
					// Opens the login screen without finishing this one.
					startActivity(new Intent(SixSetPayPwdActivity.this, LoginActivity.class));
					Toast.makeText(SixSetPayPwdActivity.this, "登陆过期，请重新登陆", 2000).show();
				} else {
					Toast.makeText(SixSetPayPwdActivity.this, "设置失败", 2000).show();
				}
				break;
			case 148:// 异常
				NetworkUtils.netError(SixSetPayPwdActivity.this);
				break;
			case 999:// 重新获取令牌后再次提交
				dialogUtils.openProgressDialog("提交中，请稍后...");
				// Resends the ValidateCode and NewPassword kept from the last submit; fields
				// edited since then are not reread.
				sixpwduils.setpaypassword(ValidateCode, NewPassword, null);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getInstance().addActivity(this);
		setContentView(R.layout.activity_six_set_pay_pwd);
		// May be null when the extra is missing; it is passed as is to setpaypassword.
		ValidateCode = getIntent().getStringExtra("ValidateCode");
		initPages();
	}

	@Override
	public void initPages() {
		// SixPwdManagerLogic posts its results to handler; it and dialogUtils are created here and
		// used later by onClick and handleMessage.
		sixpwduils = new SixPwdManagerLogic(SixSetPayPwdActivity.this, handler);
		dialogUtils = new DialogUtils(SixSetPayPwdActivity.this);
		back_tv = (TextView) findViewById(R.id.back_tv);
		back_tv.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("设置支付密码");
		pwd_et = (EditText) findViewById(R.id.pwd_et);
		pwd_confirm_et = (EditText) findViewById(R.id.pwd_confirm_et);
		submit_tv = (TextView) findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(this);
	}

	/**
	 * 校验输入，不合法时设置noticeText并返回true
	 */
	private boolean checkPwd() {
		NewPassword = pwd_et.getText().toString();
		String confirm = pwd_confirm_et.getText().toString();
		// The anchored pattern accepts exactly six ASCII digits: "123456" passes, while "12345",
		// "12345a" and an empty field fail.
		if (!NewPassword.matches("^[0-9]{6}$")) {
			noticeText = "请输入6位数字支付密码";
		} else if (!NewPassword.equals(confirm)) {
			noticeText = "两次输入的支付密码不一致";
		} else {
			return false;
		}
		// Inverted sense: true means the input is invalid and noticeText holds the reason.
		return true;
	}

	private void closeInput() {
		pwd_confirm_et.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pwd_confirm_et.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_tv:
			finish();
			break;
		case R.id.submit_tv:
			// checkPwd returns false for valid input, so this branch is the submit path.
			if (!checkPwd()) {
				closeInput();
				// Without network access nothing is sent and no progress dialog is opened.
				if (NetworkUtils.isAccessNetwork(SixSetPayPwdActivity.this)) {
					dialogUtils.openProgressDialog("提交中，请稍后...");
					sixpwduils.setpaypassword(ValidateCode, NewPassword, null);
				} else {
					NetworkUtils.netError(this);
				}
			} else {
				Toast.makeText(SixSetPayPwdActivity.this, noticeText, 2000).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManagerTool.getInstance().removeActivity(this);
	}

	@Override
	public void onClickListener(View v) {

	}

	@Override
	public void getAccessSucCallback() {

	}

}
