/*
 * Tests the pay-password flows reached from the fourth tab. player02 has no pay password, so the
 * row leads through an SMS code to setting one. player01 has one, so the row opens a menu for
 * changing it with the old password or forgetting it through SMS. The account object that logIn
 * returns is the server's record, so each test restores PayPassword in finally and later tests
 * keep paying with the usual value.
 */
package com.britenix.android.game5173;

import android.widget.RadioGroup;

import com.britenix.android.game5173.activity.FragmentTabsActivity;
import com.britenix.android.game5173.activity.SixPayGetMsgActivity;
import com.britenix.android.game5173.activity.SixPayUpForPwdActivity;
import com.britenix.android.game5173.activity.SixSetPayPwdActivity;
import com.britenix.android.game5173.activity.SixUpdatePayPwdActivity;
import com.google.gson.JsonObject;
import com.velratro.android.base.ActivityManagerTool;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.SecurityApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SecurityPayPasswordTest extends AppTest {

	/** The pay-password row of the My tab, for the logged-in account. */
	private static void openPayPassword() throws InterruptedException {
		FragmentTabsActivity tabs = tabs();
		((RadioGroup) tabs.findViewById(R.id.rg_layout)).getChildAt(3).performClick();
		idle(100);
		click(tabs, R.id.sixpaypwd);
	}

	/** Runs the looper until the screen shows the toast (a reply from the server arrived). */
	private static void awaitToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aFirstPayPasswordIsSetAfterTheSmsCode_aWrongCodeIsRefused() throws Exception {
		// a fresh start: the app's screen list holds no screens of earlier tests
		ActivityManagerTool.activityStack.clear();
		JsonObject account = logIn("player02");
		try {
			openPayPassword();
			SixPayGetMsgActivity sms = follow(SixPayGetMsgActivity.class);
			click(sms, R.id.validate_btn);
			awaitToast("短信验证码已发送，有效期15分钟");
			// The server keeps the last code it sent to each user id; the code sent to 10002 is
			// read here.
			String code = SecurityApi.smsCodes.get("10002");

			// Types a code that surely differs from the sent one: "111111" if the sent code is
			// "000000", otherwise "000000".
			type(sms, R.id.validate_et, code.equals("000000") ? "111111" : "000000");
			click(sms, R.id.submit_tv);
			awaitToast("验证失败");

			type(sms, R.id.validate_et, code);
			click(sms, R.id.submit_tv);
			SixSetPayPwdActivity set = follow(SixSetPayPwdActivity.class);
			type(set, R.id.pwd_et, "246810");
			type(set, R.id.pwd_confirm_et, "246810");
			click(set, R.id.submit_tv);
			awaitToast("支付密码设置成功");
			// Setting the password finishes both the set screen and the SMS screen below it.
			assertTrue(set.isFinishing());
			assertTrue(sms.isFinishing());
			// the password the payment checks
			assertEquals("246810", account.get("PayPassword").getAsString());

			// Now that a password exists, the same row opens the change/forget menu instead of the
			// SMS step.
			openPayPassword();
			follow(SixPayUpForPwdActivity.class);
		} finally {
			account.addProperty("PayPassword", "");
		}
	}

	@Test
	public void aSetPayPasswordIsChangedWithTheOldOne_orForgottenThroughSms() throws Exception {
		JsonObject account = logIn("player01");
		try {
			openPayPassword();
			SixPayUpForPwdActivity menu = follow(SixPayUpForPwdActivity.class);
			click(menu, R.id.updatepaypwd);
			SixUpdatePayPwdActivity update = follow(SixUpdatePayPwdActivity.class);
			// An old password one digit off is refused with 4 tries left, and the stored password
			// does not change.
			type(update, R.id.old_pwd_et, "135791");
			type(update, R.id.new_pwd_et, "864200");
			click(update, R.id.submit_tv);
			awaitToast("支付密码错误，还可以再输入4次");
			assertEquals("135790", account.get("PayPassword").getAsString());

			// Only the old-password field is retyped; the new field still holds "864200".
			type(update, R.id.old_pwd_et, "135790");
			click(update, R.id.submit_tv);
			awaitToast("支付密码修改成功");
			assertTrue(update.isFinishing());
			assertEquals("864200", account.get("PayPassword").getAsString());

			// The forget entry leads back to the SMS code screen.
			click(menu, R.id.forgetpaypwd);
			follow(SixPayGetMsgActivity.class);
		} finally {
			// Puts back 135790, the pay password the order payment tests pay with.
			account.addProperty("PayPassword", "135790");
		}
	}
}
