/*
 * Changes the payment password in two server calls: checkpaypassword verifies the old password
 * and, on ResultNo "0", returns a ticket in ResultDescription, which is then sent with the new
 * password to setpaypassword. The flag field records which call is in flight, so when a token
 * refresh posts 999 the handler repeats the right step. Replies 150, 151 and 152 belong to the
 * check and 146, 147 and 148 to the set; both failure codes share tip and both error codes share
 * the network error. The progress dialog stays open between the two calls and is closed only by a
 * final result.
 */
package com.britenix.android.game5173.activity;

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
 * 修改支付密码：先校验原支付密码取得票据，再用票据设置新支付密码
 */
public class SixUpdatePayPwdActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 原支付密码的校验方式（"0"为短信验证码）
	 */
	private static final String VALIDATE_OLDPWD = "1";
	private TextView back_tv;// 返回
	private TextView title_tv;// 标题
	private EditText old_pwd_et;// 原支付密码
	private EditText new_pwd_et;// 新支付密码
	private TextView submit_tv;// 提交
	private String oldPwd;
	private String newPwd;
	private String ticket;// 校验原密码后得到的票据
	private String noticeText;
	/**
	 * 1表示正在校验原密码，2表示正在设置新密码，999时据此重试
	 */
	private int flag = -1;
	SixPwdManagerLogic sixpwduils;
	SixPwdSendSucHandler sixpwdsensuc;
	DialogUtils dialogUtils = null;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 150:// 校验成功
				sixpwdsensuc = (SixPwdSendSucHandler) msg.obj;
				// On success the dialog is left open and the second request starts at once with
				// the ticket; flag is set to 2 first so a 999 retry resends the set step instead
				// of checking the old password again.
				if ("0".equals(sixpwdsensuc.ResultNo)) {
					ticket = sixpwdsensuc.ResultDescription;
					flag = 2;
					sixpwduils.setpaypassword(ticket, newPwd, null);
				} else {
					// A rejected old password ends the flow here, showing the server's own
					// description text.
					dialogUtils.closeProgressDialog();
					// 如"支付密码错误，还可以再输入4次"、"支付密码已锁定"
					Toast.makeText(SixUpdatePayPwdActivity.this, sixpwdsensuc.ResultDescription, 2000).show();
				}
				break;
			case 146:// 设置成功
				dialogUtils.closeProgressDialog();
				sixpwdsensuc = (SixPwdSendSucHandler) msg.obj;
				if ("0".equals(sixpwdsensuc.ResultNo)) {
					Toast.makeText(SixUpdatePayPwdActivity.this, "支付密码修改成功", 2000).show();
					finish();
				} else {
					Toast.makeText(SixUpdatePayPwdActivity.this, "修改失败", 2000).show();
				}
				break;
			case 151:// 校验失败
			case 147:// 设置失败
				// 151 and 147 both carry a status string; tip chooses between token refresh, a
				// retry prompt, the login screen or a generic failure.
				dialogUtils.closeProgressDialog();
				tip((String) msg.obj);
				break;
			case 152:// 校验异常
			case 148:// 设置异常
				dialogUtils.closeProgressDialog();
				NetworkUtils.netError(SixUpdatePayPwdActivity.this);
				break;
			case 999:// 重新获取令牌后重试上次的请求
				dialogUtils.openProgressDialog("提交中，请稍后...");
				// flag is 1 after a submit and 2 after a successful check; any value other than 2
				// runs the check again.
				if (flag == 2) {
					sixpwduils.setpaypassword(ticket, newPwd, null);
				} else {
					// Uses oldPwd from the last submit, not the current text of the field.
					sixpwduils.checkpaypassword(VALIDATE_OLDPWD, oldPwd);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Maps a failure status string: "63" refetches the token with handler so that 999 retries,
	 * "42" and "51" ask the user to retry, "50" opens the login screen, and anything else,
	 * including null, shows the generic failure.
	 */
	private void tip(String status) {
		if ("63".equals(status)) {
			GetRequestAndAccessUtils.getToken(true, handler);
		} else if ("42".equals(status) || "51".equals(status)) {
			Toast.makeText(this, "访问超时或者系统异常，请重试", 2000).show();
		} else if ("50".equals(status)) {
			startActivity(new Intent(this, LoginActivity.class));
			Toast.makeText(this, "登陆过期，请重新登陆", 2000).show();
		} else {
			Toast.makeText(this, "修改失败", 2000).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getInstance().addActivity(this);
		setContentView(R.layout.activity_six_update_pay_pwd);
		initPages();
	}

	@Override
	public void initPages() {
		sixpwduils = new SixPwdManagerLogic(SixUpdatePayPwdActivity.this, handler);
		dialogUtils = new DialogUtils(SixUpdatePayPwdActivity.this);
		back_tv = (TextView) findViewById(R.id.back_tv);
		back_tv.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("修改支付密码");
		old_pwd_et = (EditText) findViewById(R.id.old_pwd_et);
		new_pwd_et = (EditText) findViewById(R.id.new_pwd_et);
		submit_tv = (TextView) findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(this);
	}

	/**
	 * 校验输入，不合法时设置noticeText并返回true
	 */
	private boolean checkPwd() {
		// Both values are kept in fields so the ticket step and the 999 retry reuse them.
		oldPwd = old_pwd_et.getText().toString();
		newPwd = new_pwd_et.getText().toString();
		// Checks run in order and stop at the first problem: with old "12345" and new "abc", only
		// the old-password message appears.
		if (!oldPwd.matches("^[0-9]{6}$")) {
			noticeText = "请输入6位数字原支付密码";
		} else if (!newPwd.matches("^[0-9]{6}$")) {
			noticeText = "请输入6位数字新支付密码";
		} else if (newPwd.equals(oldPwd)) {
			noticeText = "新支付密码与原支付密码不能一致！";
		} else {
			return false;
		}
		return true;
	}

	private void closeInput() {
		new_pwd_et.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(new_pwd_et.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_tv:
			finish();
			break;
		case R.id.submit_tv:
			if (!checkPwd()) {
				closeInput();
				if (NetworkUtils.isAccessNetwork(SixUpdatePayPwdActivity.this)) {
					dialogUtils.openProgressDialog("提交中，请稍后...");
					// flag must be set before the request so that a 999 for this request retries
					// the check.
					flag = 1;
					sixpwduils.checkpaypassword(VALIDATE_OLDPWD, oldPwd);
				} else {
					NetworkUtils.netError(this);
				}
			} else {
				Toast.makeText(SixUpdatePayPwdActivity.this, noticeText, 2000).show();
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
