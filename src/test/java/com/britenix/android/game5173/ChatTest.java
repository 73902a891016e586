/*
 * Drives the app's chat screens under Robolectric against a local test server. Helpers sign a
 * player in to chat, open an order's chat screen and post customer-service replies through
 * ChatApi. They then read back what the app stored, as HotGameDb rows of messages and
 * conversations, or what it sent, from ChatApi.sentTo. Tests that sign in again call chatLogIn
 * right after logIn, since it asks the server for the chat account of the player now logged in.
 */
package com.britenix.android.game5173;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.library.handler.HuanxinUseraccountHandler;
import com.britenix.android.game5173.activity.ChatActivity;
import com.britenix.android.game5173.activity.ChatConversationActivity;
import com.britenix.android.game5173.activity.ChatShowBigImage;
import com.britenix.android.game5173.activity.FragmentTabsActivity;
import com.britenix.android.game5173.activity.LoginActivity;
import com.britenix.android.game5173.model.ChatConversition;
import com.britenix.android.game5173.model.ChatMessage;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.PathUtil;
import com.google.gson.JsonObject;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.business.logic.HuanXinLogicUtils;
import com.velratro.android.c.storage.HotGameDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.AccountApi;
import server.ChatApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTest {

	/** Signs in to chat as the login screens do: the chat account from the server, then the chat login. */
	private static void chatLogIn() throws Exception {
		// The handler is an anonymous class, so the latest message number and the utilities object
		// sit in one-element arrays. This lets the handler write what[0] and reach utils[0], even
		// though the handler is created inside that object's own constructor call.
		final int[] what = { 0 };
		final HuanXinLogicUtils[] utils = new HuanXinLogicUtils[1];
		utils[0] = new HuanXinLogicUtils(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what[0] = msg.what;
				// Message 1211 carries the chat account name in BizResult. The name is saved under
				// h_username before the chat login starts, and the logout test checks that this
				// key is emptied again.
				if (msg.what == 1211) {
					String name = ((HuanxinUseraccountHandler) msg.obj).BizResult;
					ActivityManagerTool.userPrefs.edit().putString("h_username", name).commit();
					utils[0].login(name);
				}
			}
		});
		utils[0].getMyHXaccount();
		waitFor(() -> what[0] == 202);
	}

	/** player01 logged in, the main tabs open and chat signed in. */
	private static FragmentTabsActivity signedIn() throws Exception {
		// The order is app login, then the tabs screen, then chat login; chatLogIn needs a
		// logged-in player.
		logIn("player01");
		FragmentTabsActivity tabs = tabs();
		chatLogIn();
		return tabs;
	}

	/** The chat of an equipment order, opened with the extras of the order list, once its customer service is known. */
	private static ActivityController<ChatActivity> chat(String order) throws Exception {
		// These are the extras the order list passes; the row test of OrderListTest checks bizid.
		// bizname becomes the screen title, which the picture test reads back as 订单C2.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("bizid", order)
				.putExtra("serverType", "1").putExtra("basictype", "0").putExtra("bizname", "订单" + order);
		final ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		// setup() brings the activity to resumed. The wait then lasts until ChatActivity's
		// csAccount no longer equals the empty string, so text sent afterwards has an account to
		// go to.
		waitFor(() -> !"".equals(field(chat.get(), "csAccount")));
		return chat;
	}

	private static void send(ChatActivity chat, String text) {
		type(chat, R.id.et_sendmessage, text);
		click(chat, R.id.btn_send);
	}

	/** Customer service answers, as a person does through /chat/reply. */
	private static void reply(String... fields) {
		// Fields come as name, value pairs: reply("from", "kf_general", "to", "hx10001") posts
		// {from=kf_general, to=hx10001}. An odd count throws ArrayIndexOutOfBoundsException on the
		// last name, and a repeated name keeps its last value.
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i += 2) {
			map.put(fields[i], fields[i + 1]);
		}
		// A Status other than "0" fails the test here, so a refused reply can't pass for one the
		// app never received.
		assertEquals("0", ChatApi.reply(map).get("Status").getAsString());
	}

	/**
	 * Messages of one order sorted by time; the tests rely on this when they read get(0) as the
	 * first one sent or received.
	 */
	@SuppressWarnings("unchecked")
	private static List<ChatMessage> stored(String order) {
		return HotGameDb.findAllByWhere2(RuntimeEnvironment.getApplication(), ChatMessage.class, "bizid=?",
				new String[] { order }, "time");
	}

	private static ChatConversition conversation(String order) {
		List<?> list = HotGameDb.findAllByWhere2(RuntimeEnvironment.getApplication(), ChatConversition.class, "bizid=?",
				new String[] { order }, null);
		// Null while the order has no conversation, which the no-conversation test waits on;
		// otherwise the first row found.
		return list.isEmpty() ? null : (ChatConversition) list.get(0);
	}

	private static List<JsonObject> sent(String account, String order) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		// Keeps the order that sentTo returns, so the picture test can read index 0 as the text
		// and 1 as the image. Every message is expected to carry attributes.bizId.
		for (JsonObject m : ChatApi.sentTo(account)) {
			if (m.getAsJsonObject("attributes").get("bizId").getAsString().equals(order)) {
				list.add(m);
			}
		}
		return list;
	}

	private static View row(ChatActivity chat, int position) {
		ListView list = (ListView) chat.findViewById(R.id.list_chat);
		// Builds a fresh row from the adapter with no recycled view, so it reflects the adapter's
		// data even if the list has not been laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static void tab(FragmentTabsActivity tabs, int index) {
		((RadioGroup) tabs.findViewById(R.id.rg_layout)).getChildAt(index).performClick();
		// Idling the main looper lets the click's listeners and the fragment switch run before the
		// test looks at the tab.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aLoginSignsInToChatAndRepliesReachTheApp() throws Exception {
		tab(tabs(), 3);
		final LoginActivity login = follow(LoginActivity.class);
		// AccountApi.lastCode gives the captcha the server issued for validationToken, or null
		// when none was asked for; in that case the captcha field is left untouched.
		waitFor(() -> field(login, "PassWordKey") != null);
		String captcha = AccountApi.lastCode((String) field(login, "validationToken"));
		if (captcha != null) {
			waitFor(() -> login.findViewById(R.id.validate_layout).isShown());
			type(login, R.id.validate_et, captcha);
		}
		type(login, R.id.et_name, "player01");
		type(login, R.id.et_pwd, "abc123");
		click(login, R.id.submit_tv);
		follow(FragmentTabsActivity.class);

		// hx10001 is player01's chat account, as the from field checked in the next test shows.
		// The reply reaching storage proves that logging in through the screens also signed in to
		// chat.
		reply("from", "kf_general", "to", "hx10001", "bizId", "C1", "text", "欢迎");
		waitFor(() -> stored("C1").size() == 1);
		assertEquals("欢迎", stored("C1").get(0).getContent());
	}

	@Test
	public void anOrderChatSendsTextEmoticonsAndAPictureToItsCustomerService() throws Exception {
		signedIn();
		ChatActivity chat = chat("C2").get();
		assertEquals("订单C2", ((TextView) chat.findViewById(R.id.title_tv)).getText().toString());
		type(chat, R.id.et_sendmessage, "发货了吗");
		// Grid item 0 appends [:)] to the typed text, as the sent text below shows; text and
		// emoticon go out as one message.
		click(chat, R.id.tv_expression);
		GridView grid = (GridView) chat.findViewById(R.id.expression_grid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		grid.performItemClick(null, 0, 0);
		click(chat, R.id.btn_send);

		click(chat, R.id.tv_picture);
		// The picture button asks the system picker for a result. That request is answered below
		// with a file from the app's files directory.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = new File(chat.getFilesDir(), "shot.png");
		// Arbitrary content, compared byte for byte with what the server received.
		byte[] bytes = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		FileOutputStream out = new FileOutputStream(picture);
		out.write(bytes);
		out.close();
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		// Both messages for C2 go to kf_equipment, the customer service this equipment order
		// (basictype 0, serverType 1) is expected to reach.
		waitFor(() -> sent("kf_equipment", "C2").size() == 2);
		JsonObject text = sent("kf_equipment", "C2").get(0), image = sent("kf_equipment", "C2").get(1);
		assertEquals("发货了吗[:)]", text.get("text").getAsString());
		assertEquals("hx10001", text.get("from").getAsString());
		assertEquals("装备", text.getAsJsonObject("attributes").get("bizGroup").getAsString());
		assertEquals("1", image.getAsJsonObject("attributes").get("serverType").getAsString());
		// Downloads the upload from the sent message's URL; the single read must return all 7
		// bytes.
		InputStream in = new URL(image.get("url").getAsString()).openStream();
		byte[] uploaded = new byte[bytes.length];
		assertEquals(bytes.length, in.read(uploaded));
		assertArrayEquals(bytes, uploaded);

		// A sent picture is stored with its local file path as content, not its URL.
		assertEquals(Arrays.asList("发货了吗[:)]", picture.getPath()),
				Arrays.asList(stored("C2").get(0).getContent(), stored("C2").get(1).getContent()));
		// The conversation summary shows a placeholder for a picture, not the path.
		assertEquals("我：[图片]", conversation("C2").getLastmessage());
		// A second chat screen for C2 loads both messages from storage.
		ChatActivity again = chat("C2").get();
		assertEquals(2, ((ListView) again.findViewById(R.id.list_chat)).getCount());
		// The first row's text holds one ImageSpan: the [:)] code drawn as an image.
		Spanned shown = (Spanned) ((TextView) row(again, 0).findViewById(R.id.tv_chatcontent)).getText();
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
	}

	@Test
	public void repliesAreStoredCountedAndShownOnTheTabsAndTheOrdersTab() throws Exception {
		FragmentTabsActivity tabs = signedIn();
		// Visiting tab 2 and coming back gives fragments.get(2) a view for the ll_chat check
		// further down.
		tab(tabs, 2);
		tab(tabs, 0);
		ActivityController<ChatActivity> chat = chat("C3");
		send(chat.get(), "在吗");
		// With the chat screen destroyed, both replies are expected to count as unread.
		chat.pause().stop().destroy();

		reply("from", "kf_equipment", "to", "hx10001", "bizId", "C3", "text", "在的");
		reply("from", "kf_equipment", "to", "hx10001", "bizId", "C3", "text", "已发货");
		waitFor(() -> conversation("C3").getNoreadcount() == 2);
		idle(3500); // the tabs' replay of messages that came before them (3 s after opening) leaves these alone
		assertEquals(2, conversation("C3").getNoreadcount());
		// A received text is summed up as 客服: with an ASCII colon; the conversation a reply
		// starts, in the next test, reads 客服：.
		assertEquals("客服:已发货", conversation("C3").getLastmessage());
		assertEquals(Arrays.asList("send", "receive", "receive"), Arrays.asList(stored("C3").get(0).getSendorreceive(),
				stored("C3").get(1).getSendorreceive(), stored("C3").get(2).getSendorreceive()));
		// While replies are unread, ll_chat shows on both the tabs screen and the orders fragment;
		// opening tab 2 hides the tabs' one.
		assertEquals(View.VISIBLE, ((View) field(tabs, "ll_chat")).getVisibility());
		assertEquals(View.VISIBLE, tabs.fragments.get(2).getView().findViewById(R.id.ll_chat).getVisibility());
		tab(tabs, 2);
		assertEquals(View.GONE, ((View) field(tabs, "ll_chat")).getVisibility());
	}

	@Test
	public void aReplyAboutAnOrderWithNoConversationStartsOneNamedAfterTheOrder() throws Exception {
		signedIn();
		// An order number known to the test server rather than a C id, so the new conversation
		// takes the order's goods, 1000金币, as its name.
		reply("from", "kf_general", "to", "hx10001", "bizId", "20140601000101", "serverType", "2", "bizGroup", "游戏币",
				"text", "您的订单已受理");
		waitFor(() -> conversation("20140601000101") != null);
		// Joining four fields with | checks them in one assertion: bizname 1000金币, basictype 1,
		// noreadcount 1, then the last message.
		assertEquals("1000金币|1|1|客服：您的订单已受理", conversation("20140601000101").getBizname() + "|"
				+ conversation("20140601000101").getBasictype() + "|" + conversation("20140601000101").getNoreadcount()
				+ "|" + conversation("20140601000101").getLastmessage());
	}

	@Test
	public void theConversationListShowsUnreadCountsAndATapOpensTheChatAndClearsThem() throws Exception {
		FragmentTabsActivity tabs = signedIn();
		ActivityController<ChatActivity> chat = chat("C4");
		send(chat.get(), "请尽快");
		chat.pause().stop().destroy();
		reply("from", "kf_equipment", "to", "hx10001", "bizId", "C4", "text", "好的");
		waitFor(() -> conversation("C4").getNoreadcount() == 1);

		tab(tabs, 2);
		// The customer view on the orders fragment opens the conversation list.
		tabs.fragments.get(2).getView().findViewById(R.id.customer).performClick();
		ChatConversationActivity list = follow(ChatConversationActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.list_conversation);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("订单C4", ((TextView) row.findViewById(R.id.tv_bizname)).getText().toString());
		assertEquals("客服:好的", ((TextView) row.findViewById(R.id.tv_lastmessage)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_noreadcount)).getText().toString());

		// Tapping the row opens the chat for its order; reading both messages there resets the
		// unread count to 0.
		rows.performItemClick(row, 0, 0);
		ChatActivity opened = follow(ChatActivity.class);
		assertEquals("C4", opened.getIntent().getStringExtra("bizid"));
		assertEquals(2, ((ListView) opened.findViewById(R.id.list_chat)).getCount());
		assertEquals(0, conversation("C4").getNoreadcount());
	}

	@Test
	public void aReceivedPictureIsDownloadedShownAndOpensFullScreen() throws Exception {
		signedIn();
		ChatActivity chat = chat("C5").get();
		// The reply carries only an image path. The app stores the full server URL and saves the
		// file under the chat image path by its last path segment.
		reply("from", "kf_equipment", "to", "hx10001", "bizId", "C5", "serverType", "1", "image", "/img/chat-c5.png");
		waitFor(() -> ((ListView) chat.findViewById(R.id.list_chat)).getCount() == 1);
		assertEquals(server.url("/img/chat-c5.png"), stored("C5").get(0).getContent());
		assertTrue(new File(PathUtil.getInstance().getImagePath(), "chat-c5.png").exists());

		// The row's picture opens full screen with the received URL, and tapping the image closes
		// that screen.
		row(chat, 0).findViewById(R.id.iv_sendPicture).performClick();
		ChatShowBigImage big = follow(ChatShowBigImage.class);
		assertEquals(server.url("/img/chat-c5.png"), big.getIntent().getStringExtra("chat_receiveurl"));
		click(big, R.id.image);
		assertTrue(big.isFinishing());
	}

	@Test
	public void aMessageForAnotherOrderDoesNotShowInThisChat() throws Exception {
		signedIn();
		ChatActivity chat = chat("C6").get();
		reply("from", "kf_coin", "to", "hx10001", "bizId", "C7", "serverType", "2", "bizGroup", "游戏币", "text", "另一单");
		reply("from", "kf_equipment", "to", "hx10001", "bizId", "C6", "serverType", "1", "text", "这一单");
		// Waiting until the C7 message is stored too means it was handled before the list is
		// checked. A count of 1 then shows it was left out, not late.
		waitFor(() -> stored("C6").size() == 1 && stored("C7").size() == 1);
		ListView list = (ListView) chat.findViewById(R.id.list_chat);
		assertEquals(1, list.getCount());
		assertEquals("这一单", ((ChatMessage) list.getItemAtPosition(0)).getContent());
	}

	@Test
	public void loggingOutStopsDeliveryUntilTheNextLogin() throws Exception {
		FragmentTabsActivity tabs = signedIn();
		// an expired login (Status 50) logs chat out
		server.logins.remove(ActivityManagerTool.userPrefs.getString("Token", ""));
		// Opening a chat screen makes a request with the removed token. The test then expects the
		// login screen and an emptied h_username.
		Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("bizid", "C8").putExtra("basictype", "0"))
				.setup();
		follow(LoginActivity.class);
		assertEquals("", ActivityManagerTool.userPrefs.getString("h_username", ""));
		// Sent while chat is logged out, this message comes only with the next chat login, where
		// offline() finds it.
		reply("from", "kf_equipment", "to", "hx10001", "bizId", "C8", "text", "过期后");

		// so does logging out on the My tab; the message waits on the server for the next login, as an offline one
		logIn("player01");
		chatLogIn();
		assertEquals("过期后", offline());
		// Tab 3's submit_tv logs out; a reply sent afterwards must not be stored within the next
		// second.
		tab(tabs, 3);
		tabs.fragments.get(3).getView().findViewById(R.id.submit_tv).performClick();
		follow(LoginActivity.class);
		reply("from", "kf_equipment", "to", "hx10001", "bizId", "C8", "text", "退出后");
		idle(1000);
		assertTrue(stored("C8").isEmpty());
		logIn("player01");
		chatLogIn();
		// offline() insists on a single message, so this also shows that 过期后, read after the
		// previous login, is no longer in the conversation.
		assertEquals("退出后", offline());
	}

	/** The only message in the conversation with customer service, the chat account's offline one. */
	private static String offline() {
		// Expects a kf_equipment conversation whose only message is text; a picture body would
		// fail the cast.
		List<EMMessage> messages = EMChatManager.getInstance().getAllConversations().get("kf_equipment").getAllMessages();
		assertEquals(1, messages.size());
		return ((TextMessageBody) messages.get(0).getBody()).getMessage();
	}
}
