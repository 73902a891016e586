/*
 * Drives the account screens under Robolectric (login with captcha, registration, password
 * recovery and change, device and phone binding, logout, share, settings, feedback and the survey)
 * against the shared test server from AppTest. Each test taps views, then checks toasts, started
 * intents, saved userPrefs and what the server or AccountApi recorded. Replies come back on worker
 * threads, so the helpers run the main looper until a condition holds or 20 seconds pass. Tests
 * begin either from tabs(), which first fetches the splash tokens, or from logIn, which writes a
 * server login straight into userPrefs.
 */
package com.britenix.android.game5173;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.britenix.android.game5173.activity.AboutActivity;
import com.britenix.android.game5173.activity.AliapayValidateActivity;
import com.britenix.android.game5173.activity.BindDeviceActivity;
import com.britenix.android.game5173.activity.BindPhoneNumberActivity2;
import com.britenix.android.game5173.activity.BindPhoneStep1Activity;
import com.britenix.android.game5173.activity.ChangePwdActivity;
import com.britenix.android.game5173.activity.FeedBackActivity;
import com.britenix.android.game5173.activity.FragmentTabsActivity;
import com.britenix.android.game5173.activity.GetBackPwd_Step1Activity;
import com.britenix.android.game5173.activity.GetPwd_Step2Activity;
import com.britenix.android.game5173.activity.InvestigationActivtity;
import com.britenix.android.game5173.activity.LoginActivity;
import com.britenix.android.game5173.activity.PwdTipQuestionActivity;
import com.britenix.android.game5173.activity.Reg_Step1Activity;
import com.britenix.android.game5173.activity.Reg_Step2Activity;
import com.britenix.android.game5173.activity.SetPwd_Step2Activity;
import com.britenix.android.game5173.activity.SoftProtocolActivity;
import com.britenix.android.game5173.activity.SysDesignActivity;
import com.britenix.android.game5173.activity.TipPwdActivity;
import com.britenix.android.game5173.utils.PhoneInfoUtils;
import com.google.gson.JsonObject;
import com.velratro.android.base.ActivityManagerTool;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.AccountApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

	/**
	 * Compares with the latest toast only, so if a later toast replaces the expected one the wait
	 * times out.
	 */
	private static void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * An empty string means no one is logged in; the logout and password tests assert on exactly
	 * that.
	 */
	private static String token() {
		return ActivityManagerTool.userPrefs.getString("Token", "");
	}

	/** The SMS code the server sent to the phone, once it has been sent. */
	private static String sms(final String phone) throws Exception {
		// Polls until AccountApi has recorded a code for this phone, so it works whether the
		// screen sends the SMS on a tap or by itself.
		waitFor(() -> AccountApi.lastCode(phone) != null);
		return AccountApi.lastCode(phone);
	}

	private static String wrong(String code) {
		// Replaces the first digit so the result always differs from the code but keeps its
		// length: "482913" gives "982913", "912345" gives "012345". The code must not be empty, or
		// charAt(0) throws.
		return (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
	}

	private static void myTab(FragmentTabsActivity tabs) {
		((RadioGroup) tabs.findViewById(R.id.rg_layout)).getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a row of the question/type list dialog the screen shows. */
	private static void pick(int position) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_que_list);
		// The position is passed as both position and row id; with a null view the click goes
		// straight to the list's item listener.
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void logInFromTheMyTabOpensTheMyTab() throws Exception {
		myTab(tabs());
		signIn(login(), "player01", "abc123");
		FragmentTabsActivity tabs = follow(FragmentTabsActivity.class);
		assertEquals("3", tabs.getIntent().getStringExtra("fragment"));
		assertEquals("player01", server.logins.get(token()).get("UserName").getAsString());
		assertEquals("hx10001", ActivityManagerTool.userPrefs.getString("h_username", ""));
	}

	@Test
	public void aWrongPasswordShowsTheServersTextAndTheNextLoginNeedsTheCaptcha() throws Exception {
		myTab(tabs());
		final LoginActivity login = login();
		// Empty fields are rejected on the device with a toast and no request; the wrong password
		// then gets the server's text and reveals the captcha.
		signIn(login, "", "");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		signIn(login, "player02", "wrong1");
		waitForToast("用户名或密码错误");
		waitFor(() -> login.findViewById(R.id.validate_layout).isShown());
		assertEquals("", token());

		// The captcha is looked up in AccountApi under the login screen's private validationToken,
		// read by reflection.
		type(login, R.id.validate_et, AccountApi.lastCode((String) field(login, "validationToken")));
		signIn(login, "player02", "abc123");
		follow(FragmentTabsActivity.class);
		assertEquals("player02", ActivityManagerTool.userPrefs.getString("user", ""));
	}

	@Test
	public void registerWithAPhoneAndItsSmsCodeThenANameAndPassword() throws Exception {
		myTab(tabs());
		click(login(), R.id.reqister_tv);
		Reg_Step1Activity step1 = follow(Reg_Step1Activity.class);
		click(step1, R.id.xieyi_tv);
		assertEquals("注册协议", text(follow(SoftProtocolActivity.class), R.id.title_tv));

		type(step1, R.id.phone_et, "13912345678");
		click(step1, R.id.validate_btn);
		String code = sms("13912345678");
		// A wrong code must produce the error toast and keep the screen open; the same screen is
		// then reused with the right code.
		type(step1, R.id.validate_et, wrong(code));
		click(step1, R.id.submit_tv);
		waitForToast("您输入的验证码错误，请重新输入!");
		type(step1, R.id.validate_et, code);
		click(step1, R.id.submit_tv);

		Reg_Step2Activity step2 = follow(Reg_Step2Activity.class);
		type(step2, R.id.et_pwd, "secret9");
		type(step2, R.id.et_username, "newplayer");
		click(step2, R.id.question_layout);
		// Picks the third row; the question text asserted on the server account below is the one
		// that row sets.
		pick(2);
		type(step2, R.id.answer_tv, "学生");
		click(step2, R.id.submit_tv);
		follow(FragmentTabsActivity.class);
		assertEquals("newplayer", ActivityManagerTool.userPrefs.getString("user", ""));
		JsonObject account = server.account("UserName", "newplayer");
		assertEquals("13912345678", account.get("Mobile").getAsString());
		assertEquals("secret9", account.get("Password").getAsString());
		assertEquals("您的职业是？", account.get("Question").getAsString());
	}

	@Test
	public void aPhoneEnteredAfterReplacingABoundOneGetsTheSmsCode() throws Exception {
		myTab(tabs());
		click(login(), R.id.reqister_tv);
		Reg_Step1Activity step1 = follow(Reg_Step1Activity.class);
		type(step1, R.id.phone_et, "13800000002");
		click(step1, R.id.validate_btn);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.replace_btn).performClick();
		type(step1, R.id.phone_et, "13800000007");
		click(step1, R.id.validate_btn);
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.bind_btn).performClick();
		String code = sms("13800000007");
		type(step1, R.id.validate_et, code);
		click(step1, R.id.submit_tv);
		// The number that reached step two is the replacement, not the first one typed.
		assertEquals("13800000007", follow(Reg_Step2Activity.class).getIntent().getStringExtra("phone_number"));
	}

	@Test
	public void recoverThePasswordBySmsThenLogInWithTheNewOne() throws Exception {
		myTab(tabs());
		click(login(), R.id.getpwd_tv);
		GetBackPwd_Step1Activity step1 = follow(GetBackPwd_Step1Activity.class);
		click(step1, R.id.submit_tv);
		// An empty name is rejected locally; an unknown name and an account without a phone each
		// get their own outcome before a valid account reaches step two.
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(step1, R.id.account_et, "nobody99");
		click(step1, R.id.submit_tv);
		waitForToast("用户不存在");
		type(step1, R.id.account_et, "nomobile");
		click(step1, R.id.submit_tv);
		follow(TipPwdActivity.class);
		// step1 is still usable after TipPwdActivity started, since the test only builds the new
		// screen and never finishes the old one.
		type(step1, R.id.account_et, "resetme");
		click(step1, R.id.submit_tv);

		GetPwd_Step2Activity step2 = follow(GetPwd_Step2Activity.class);
		// The phone is shown with its middle four digits masked: 13800000006 appears as
		// 138****0006.
		assertEquals("138****0006", text(step2, R.id.phone_et));
		click(step2, R.id.validate_btn);
		String code = sms("13800000006");
		type(step2, R.id.validate_et, wrong(code));
		click(step2, R.id.submit_tv);
		waitForToast("您输入的验证码错误");
		type(step2, R.id.validate_et, code);
		click(step2, R.id.submit_tv);

		SetPwd_Step2Activity step3 = follow(SetPwd_Step2Activity.class);
		type(step3, R.id.pwd_et, "renewed7");
		click(step3, R.id.submit_tv);
		myTab(follow(FragmentTabsActivity.class));
		signIn(login(), "resetme", "renewed7");
		follow(FragmentTabsActivity.class);
		assertEquals("resetme", ActivityManagerTool.userPrefs.getString("user", ""));
	}

	@Test
	public void changeThePasswordFromTheMyTabThenLoggedOut() throws Exception {
		// A wrong old password is refused by the server; the right one returns to fragment "0" and
		// ends the login both locally and on the server.
		logIn("changeme");
		final String before = token();
		FragmentTabsActivity tabs = tabs();
		myTab(tabs);
		click(tabs, R.id.accountpwd);
		ChangePwdActivity change = follow(ChangePwdActivity.class);
		type(change, R.id.et_oldpwd, "abc12345");
		type(change, R.id.et_newpwd, "changed8");
		click(change, R.id.submit_tv);
		waitForToast("原密码错误");
		type(change, R.id.et_oldpwd, "abc123");
		click(change, R.id.submit_tv);
		assertEquals("0", follow(FragmentTabsActivity.class).getIntent().getStringExtra("fragment"));
		assertEquals("", token());
		assertFalse(server.logins.containsKey(before));
		assertEquals("changed8", server.account("UserName", "changeme").get("Password").getAsString());
	}

	@Test
	public void aNewDeviceIsVerifiedBySms() throws Exception {
		myTab(tabs());
		signIn(login(), "newdevice", "abc123");
		BindDeviceActivity device = follow(BindDeviceActivity.class);
		assertEquals("138****0003", text(device, R.id.phone_et));
		String code = sms("13800000003");
		type(device, R.id.validate_et, wrong(code));
		click(device, R.id.submit_tv);
		waitForToast("短信验证码错误");
		type(device, R.id.validate_et, code);
		click(device, R.id.submit_tv);
		follow(FragmentTabsActivity.class);
		assertEquals("newdevice", ActivityManagerTool.userPrefs.getString("user", ""));
		assertEquals("hx10003", ActivityManagerTool.userPrefs.getString("h_username", ""));
	}

	@Test
	public void anAccountWithoutAPhoneBindsOneAfterItsHintQuestion() throws Exception {
		myTab(tabs());
		signIn(login(), "nophone", "abc123");
		BindPhoneStep1Activity step1 = follow(BindPhoneStep1Activity.class);
		type(step1, R.id.phone_et, "13900000004");
		click(step1, R.id.submit_tv);
		PwdTipQuestionActivity question = follow(PwdTipQuestionActivity.class);
		click(question, R.id.select_layout);
		pick(1);
		type(question, R.id.answer_et, "李丽");
		click(question, R.id.submit_tv);

		BindPhoneNumberActivity2 bind = follow(BindPhoneNumberActivity2.class);
		click(bind, R.id.validate_btn);
		type(bind, R.id.validate_et, sms("13900000004"));
		click(bind, R.id.submit_tv);
		follow(FragmentTabsActivity.class);
		assertEquals("nophone", ActivityManagerTool.userPrefs.getString("user", ""));
		assertEquals("13900000004", server.account("UserName", "nophone").get("Mobile").getAsString());
	}

	@Test
	public void anAccountWithAPayPasswordIsVerifiedByItBeforeBinding() throws Exception {
		myTab(tabs());
		signIn(login(), "payverify", "abc123");
		BindPhoneStep1Activity step1 = follow(BindPhoneStep1Activity.class);
		type(step1, R.id.phone_et, "13900000005");
		click(step1, R.id.submit_tv);
		AliapayValidateActivity pay = follow(AliapayValidateActivity.class);
		type(pay, R.id.pwd_et, "111111");
		click(pay, R.id.submit_tv);
		waitForToast("支付密码错误！");
		type(pay, R.id.pwd_et, "246810");
		click(pay, R.id.submit_tv);
		assertEquals("13900000005", follow(BindPhoneNumberActivity2.class).getIntent().getStringExtra("phone_num"));
	}

	@Test
	public void logOutFromTheMyTab() throws Exception {
		logIn("player01");
		String before = token();
		FragmentTabsActivity tabs = tabs();
		myTab(tabs);
		click(tabs, R.id.submit_tv);
		assertEquals("My", follow(LoginActivity.class).getIntent().getStringExtra("from"));
		assertEquals("", token());
		assertFalse(server.logins.containsKey(before));
	}

	@Test
	public void aScreensOwnLogoutEndsTheLoginOnTheServerAndInTheApp() throws Exception {
		logIn("player01");
		String before = token();
		FragmentTabsActivity tabs = tabs();
		// Calls the tabs' own logout directly rather than through a view, then waits for its
		// success toast.
		tabs.logout(1);
		waitFor(() -> "您成功退出登录！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", token());
		assertFalse(server.logins.containsKey(before));
	}

	@Test
	public void shareHandsTheServersShareTextToOtherApps() throws Exception {
		// The share text must arrive inside the chooser's wrapped send intent, not on the chooser
		// itself.
		tabs().share();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("手机上买卖游戏币和装备", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void settingsClearTheCacheAndAboutChecksForAnUpdate() throws Exception {
		logIn("player01");
		FragmentTabsActivity tabs = tabs();
		myTab(tabs);
		click(tabs, R.id.shezhi_layout);
		SysDesignActivity settings = follow(SysDesignActivity.class);
		// DATABASE_PATH is pointed at Robolectric's database folder so clearing the cache deletes
		// a file the test created there; the finally block puts the old path back for later tests.
		String path = PhoneInfoUtils.DATABASE_PATH;
		File dir = RuntimeEnvironment.getApplication().getDatabasePath("games.db").getParentFile();
		PhoneInfoUtils.DATABASE_PATH = dir.getPath();
		try {
			dir.mkdirs();
			assertTrue(new File(dir, "hotgame.db").createNewFile());
			ActivityManagerTool.keyWordPrefs.edit().putBoolean("is_add", true).commit();
			click(settings, R.id.clean_layout);
			ShadowDialog.getLatestDialog().findViewById(R.id.login_btn).performClick();
			assertEquals("已成功清理缓存！", ShadowToast.getTextOfLatestToast());
			// Clearing must delete the file and reset is_add to false; the default true makes a
			// missing key fail the check.
			assertFalse(new File(dir, "hotgame.db").exists());
			assertFalse(ActivityManagerTool.keyWordPrefs.getBoolean("is_add", true));
		} finally {
			PhoneInfoUtils.DATABASE_PATH = path;
		}

		click(settings, R.id.about_layout);
		AboutActivity about = follow(AboutActivity.class);
		assertTrue(text(about, R.id.bbh_tv).startsWith("版本号："));
		click(about, R.id.update_layout);
		// The update check answers asynchronously, so the test waits for its dialog before reading
		// the tip text.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("当前为最新版本！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTipContent)).getText().toString());
		click(about, R.id.about_layout);
		assertEquals("关于我们", text(follow(SoftProtocolActivity.class), R.id.title_tv));
	}

	@Test
	public void feedbackFromTheMyTabIsSent() throws Exception {
		logIn("player01");
		FragmentTabsActivity tabs = tabs();
		myTab(tabs);
		click(tabs, R.id.yijian_layout);
		FeedBackActivity feedback = follow(FeedBackActivity.class);
		// Submitting with no type picked is refused; after a successful send the type label goes
		// back to its prompt.
		click(feedback, R.id.submit_tv);
		assertEquals("请选择意见类型。", ShadowToast.getTextOfLatestToast());
		click(feedback, R.id.qustype_layout);
		pick(1);
		type(feedback, R.id.feedback_et, "订单页面加载太慢");
		click(feedback, R.id.submit_tv);
		waitForToast("反馈成功，谢谢您的意见我们会即时改进。");
		// The newest entry in AccountApi.feedbacks is the one this test sent.
		JsonObject sent = AccountApi.feedbacks.get(AccountApi.feedbacks.size() - 1);
		assertEquals("1", sent.get("type").getAsString());
		assertEquals("订单页面加载太慢", sent.get("info").getAsString());
		assertEquals("请选择问题类型", text(feedback, R.id.question_tv));
	}

	@Test
	public void theSurveyFromTheHomeTileAsksForALoginThenTakesEachAnswer() throws Exception {
		// Opening the survey without a login goes through the login screen first.
		click(tabs(), R.id.wenj_layout);
		signIn(login(), "player02", "abc123");
		final InvestigationActivtity survey = follow(InvestigationActivtity.class);
		waitFor(() -> text(survey, R.id.title).startsWith("1 、 "));
		// A tap on an option the question lacks must leave the survey on question 1.
		click(survey, R.id.anwer_4); // the question has three options: no D
		assertTrue(text(survey, R.id.title).startsWith("1 、 "));
		click(survey, R.id.anwer_1);
		waitForToast("提交成功");
		assertTrue(text(survey, R.id.title).startsWith("2 、 "));
		click(survey, R.id.anwer_3);
		assertTrue(survey.findViewById(R.id.submit_success).isShown());
		// Answers are stored under the key 10002, one per question number; both answers must be
		// there before the values are checked.
		waitFor(() -> AccountApi.answers.containsKey("10002") && AccountApi.answers.get("10002").size() == 2);
		assertEquals(11, (int) AccountApi.answers.get("10002").get(1));
		assertEquals(23, (int) AccountApi.answers.get("10002").get(2));
	}

	@Test
	public void aSurveyWhoseQuestionsDidNotComeIgnoresATap() throws Exception {
		logIn("player02");
		FragmentTabsActivity tabs = tabs();
		// Removing the token on the server makes the question request fail, so the survey sends
		// the user to login and a tap records nothing.
		server.logins.remove(token());
		click(tabs, R.id.wenj_layout);
		InvestigationActivtity survey = follow(InvestigationActivtity.class);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(survey, R.id.anwer_1);
		assertFalse(survey.findViewById(R.id.submit_success).isShown());
	}

	@Test
	public void aSurveyAnswerAfterLoggingInAgainOnTheSurveyIsTaken() throws Exception {
		// Clears answers from earlier tests so the check below sees only this test's answer.
		AccountApi.answers.remove("10002");
		logIn("player02");
		click(tabs(), R.id.wenj_layout);
		final InvestigationActivtity survey = follow(InvestigationActivtity.class);
		waitFor(() -> text(survey, R.id.title).startsWith("1 、 "));
		final String expired = token();
		// The token expires after the questions have loaded; the next tap sends the user to login,
		// and an answer after the new login must be stored.
		server.logins.remove(expired);
		click(survey, R.id.anwer_1);
		signIn(login(), "player02", "abc123");
		waitFor(() -> !token().isEmpty() && !token().equals(expired));
		click(survey, R.id.anwer_2);
		waitFor(() -> AccountApi.answers.containsKey("10002") && AccountApi.answers.get("10002").containsKey(2));
		assertEquals(22, (int) AccountApi.answers.get("10002").get(2));
	}
}
