/*
 * Runs a support chat for one order. On start it reads the order fields from the intent, loads
 * this order's stored messages for the current user, and asks for the support agent's chat
 * account; when the order name is missing it first fetches the order detail. Replies to these
 * requests arrive on childHandler, which fills csAccount and the title. Sending text or a picture
 * tags an EMMessage with the order's attributes and hands it to EMChatManager, then saves it
 * locally and updates the conversation row straight away. A receiver reloads the list on the
 * "com.new" broadcast.
 */
package com.britenix.android.game5173.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.HuanxinUseraccountHandler;
import com.android.library.handler.OrderDetailHandler;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.velratro.android.Chatutil.SmileUtils;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.HuanXinLogicUtils;
import com.velratro.android.business.logic.OrderManagerLogicUtils;
import com.velratro.android.c.storage.HotGameDb;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.adapter.ChatMessageAdapter;
import com.britenix.android.game5173.adapter.ExpressionAdapter;
import com.britenix.android.game5173.model.ChatConversition;
import com.britenix.android.game5173.model.ChatMessage;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 与客服就一个订单聊天：文字、表情和图片，消息存于本地数据库。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the gallery pick; onActivityResult only acts on results that carry it.
	 */
	private static final int REQUEST_PICTURE = 1;
	/**
	 * Posted from the send callback's onError so the failure toast is shown through childHandler.
	 */
	private static final int SEND_FAIL = 1001;

	private ImageView back_iv;
	private TextView back_tv;
	private TextView title_tv;
	private ListView list_chat;
	private EditText et_sendmessage;
	private Button btn_send;
	private TextView tv_expression, tv_picture;
	private GridView expression_grid;

	/**
	 * Filled from intent extras and left null when an extra is missing; the order-detail reply can
	 * later overwrite bizname and basictype.
	 */
	private String bizid, serverType, basictype, bizname;
	private String userid, h_username;
	// 客服的聊天账号
	private String csAccount = "";
	/**
	 * Changed in place with clear, addAll and add, each followed by adapter.refresh().
	 */
	private List<ChatMessage> messages = new ArrayList<ChatMessage>();
	private ChatMessageAdapter adapter = null;
	private HuanXinLogicUtils huanXinUtils = null;
	private NewChatReceiver newChatReceiver = null;

	/**
	 * Gets replies from HuanXinLogicUtils, OrderManagerLogicUtils and the token refresh. The
	 * isFinishing check drops replies that arrive after the activity has started to finish, so no
	 * views are touched then.
	 */
	Handler childHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 115:// 客服账号
				HuanxinUseraccountHandler csHandler = (HuanxinUseraccountHandler) msg.obj;
				if (csHandler != null) {
					csAccount = csHandler.BizResult;
				}
				break;
			case 114:
				String errorCode = (String) msg.obj;
				// "63" starts a token refresh, and case 999 then asks for the agent account again.
				// "50" opens the login screen.
				if ("63".equals(errorCode)) {
					GetRequestAndAccessUtils.getToken(true, childHandler);
				} else if ("50".equals(errorCode)) {
					startActivity(new Intent(ChatActivity.this, LoginActivity.class));
				} else {
					Toast.makeText(ChatActivity.this, "获取客服失败", 2000).show();
				}
				break;
			case 113:
				NetworkUtils.netError(ChatActivity.this);
				break;
			case 601:// 订单详情，补上订单名称
				OrderDetailHandler detailHandler = (OrderDetailHandler) msg.obj;
				if (detailHandler != null && detailHandler.orderDetail != null) {
					bizname = detailHandler.orderDetail.Name;
					basictype = detailHandler.orderDetail.BasicType;
					title_tv.setText(bizname);
				}
				// Runs whether or not the detail came back. basictype is set first, so getGroup
				// already sees the order's group.
				getCsAccount();
				break;
			// On these replies the agent account is still requested, using whatever basictype
			// arrived in the intent.
			case 602:
			case 603:
				getCsAccount();
				break;
			case 999:// 重新获取token后重发请求
				getCsAccount();
				break;
			case SEND_FAIL:
				// Only a toast: the message was already saved locally and stays in the list.
				Toast.makeText(ChatActivity.this, "发送失败", 2000).show();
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
		setContentView(R.layout.activity_chat);
		userid = ActivityManagerTool.userPrefs.getString("userid", "");
		h_username = ActivityManagerTool.userPrefs.getString("h_username", "");
		// getParaInfo must run before initPages, because the title reads bizname. initPages must
		// run before loadMessages, which uses adapter and list_chat.
		getParaInfo();
		initPages();
		loadMessages();

		// Must exist before getCsAccount runs, either below or later from the handler.
		huanXinUtils = new HuanXinLogicUtils(this, childHandler);
		// 没有订单名称时先取订单详情
		if (TextUtils.isEmpty(bizname) && !TextUtils.isEmpty(serverType)) {
			// With an empty serverType this branch is skipped, and the agent account is requested
			// using the intent's basictype only.
			new OrderManagerLogicUtils(childHandler).get_OrderDetailInfo(bizid, serverType);
		} else {
			getCsAccount();
		}
		// 主界面保存收到的消息后发出"com.new"，此时重新读取
		newChatReceiver = new NewChatReceiver();
		// Registered here and unregistered in onDestroy.
		registerReceiver(newChatReceiver, new IntentFilter("com.new"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(newChatReceiver);
		ActivityManagerTool.getInstance().removeActivity(this);
	}

	private void getParaInfo() {
		Intent intent = getIntent();
		if (intent != null) {
			bizid = intent.getStringExtra("bizid");
			serverType = intent.getStringExtra("serverType");
			basictype = intent.getStringExtra("basictype");
			bizname = intent.getStringExtra("bizname");
		}
	}

	@Override
	public void initPages() {
		back_iv = (ImageView) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);
		back_tv = (TextView) findViewById(R.id.back_tv);
		back_tv.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		// Shows a generic "contact support" title until an order name is known.
		title_tv.setText(TextUtils.isEmpty(bizname) ? "联系客服" : bizname);

		list_chat = (ListView) findViewById(R.id.list_chat);
		adapter = new ChatMessageAdapter(this, messages);
		list_chat.setAdapter(adapter);

		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		et_sendmessage.setOnClickListener(this);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		tv_expression = (TextView) findViewById(R.id.tv_expression);
		tv_expression.setOnClickListener(this);
		tv_picture = (TextView) findViewById(R.id.tv_picture);
		tv_picture.setOnClickListener(this);

		expression_grid = (GridView) findViewById(R.id.expression_grid);
		// The tapped position indexes both SmileUtils.NAMES and SmileUtils.CODES, so the two
		// arrays must line up entry by entry.
		expression_grid.setAdapter(new ExpressionAdapter(this, Arrays.asList(SmileUtils.NAMES)));
		expression_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getSelectionStart returns -1 when the field has no cursor. Clamping to 0 makes
				// the smiley go at the start of the text instead of an invalid index.
				int start = Math.max(et_sendmessage.getSelectionStart(), 0);
				et_sendmessage.getText().insert(start,
						SmileUtils.getSmiledText(ChatActivity.this, SmileUtils.CODES[position]));
			}
		});
	}

	/**
	 * Maps basictype "0", "1" and "2" to the three group labels. Any other value, null included,
	 * gives null.
	 */
	private String getGroup() {
		if ("0".equals(basictype)) {
			return "装备";
		} else if ("1".equals(basictype)) {
			return "游戏币";
		} else if ("2".equals(basictype)) {
			return "账号";
		}
		return null;
	}

	private void getCsAccount() {
		huanXinUtils.getcs_account(h_username, getGroup());
	}

	/**
	 * 读取本订单的聊天记录，并把未读数清零
	 */
	private void loadMessages() {
		// Selects rows for this order and user, ordered by time ascending, so the newest message
		// ends up last. String.valueOf turns a null bizid into the string "null".
		List<ChatMessage> list = HotGameDb.findAllByWhere2(this, ChatMessage.class, "bizid=? and userid=?",
				new String[] { String.valueOf(bizid), userid }, "time");
		messages.clear();
		messages.addAll(list);
		adapter.refresh();
		// Scrolls to the last message.
		list_chat.setSelection(messages.size() - 1);

		ChatConversition conversation = findConversation();
		// Writes back only when there is an unread count to clear, which avoids an update on every
		// reload.
		if (conversation != null && conversation.getNoreadcount() != 0) {
			conversation.setNoreadcount(0);
			updateConversation(conversation);
		}
	}

	private ChatConversition findConversation() {
		List<ChatConversition> list = HotGameDb.findAllByWhere2(this, ChatConversition.class, "bizid=? and userid=?",
				new String[] { String.valueOf(bizid), userid }, null);
		// Returns the first matching row, or null when the query yields null or nothing.
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	private void updateConversation(ChatConversition conversation) {
		// Updates the row by its _id.
		HotGameDb.update2(this, conversation, "_id=?", new String[] { String.valueOf(conversation.get_id()) });
	}

	/**
	 * 发给客服，带上订单的四个属性
	 */
	private void sendMessage(EMMessage message) {
		// canSend has already checked that csAccount is non-empty before any call here.
		message.setReceipt(csAccount);
		message.setAttribute("bizType", "order");
		message.setAttribute("bizId", bizid);
		// A null group or serverType is sent as an empty string.
		message.setAttribute("bizGroup", getGroup() == null ? "" : getGroup());
		message.setAttribute("serverType", serverType == null ? "" : serverType);
		// The send is asynchronous. Only onError has an effect: it posts SEND_FAIL.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String message) {
				childHandler.sendEmptyMessage(SEND_FAIL);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * 保存发出的消息并更新会话列表
	 */
	private void saveAndUpdate(String content, String type) {
		// The same timestamp goes on the message and on the conversation, so the list ordering
		// matches the last message.
		long time = System.currentTimeMillis();
		ChatMessage message = new ChatMessage(bizid, userid, content, type, "send", time);
		HotGameDb.save2(this, message);
		messages.add(message);
		adapter.refresh();
		list_chat.setSelection(messages.size() - 1);

		// Text gets "我:" plus the content, for example "hi" becomes "我:hi". Any other type shows
		// the picture placeholder.
		String lastmessage = "text".equals(type) ? "我:" + content : "我：[图片]";
		ChatConversition conversation = findConversation();
		if (conversation == null) {
			// First message for this order: creates the conversation with an unread count of 0.
			HotGameDb.save2(this, new ChatConversition(bizid, basictype, serverType, bizname, userid, 0,
					lastmessage, time));
		} else {
			conversation.setLastmessage(lastmessage);
			conversation.setTime(time);
			updateConversation(conversation);
		}
	}

	/**
	 * 客服账号取得后才能发送
	 */
	private boolean canSend() {
		// Without an agent account, shows a wait toast, asks again and refuses. A later tap can
		// then succeed once case 115 has stored the account.
		if (TextUtils.isEmpty(csAccount)) {
			Toast.makeText(this, "正在连接客服，请稍候", 2000).show();
			getCsAccount();
			return false;
		}
		return true;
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
			finish();
			break;
		// Tapping the input field hides the smiley grid.
		case R.id.et_sendmessage:
			expression_grid.setVisibility(View.GONE);
			break;
		case R.id.tv_expression:
			if (expression_grid.getVisibility() == View.VISIBLE) {
				expression_grid.setVisibility(View.GONE);
			} else {
				// Hides the soft keyboard before showing the grid.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
				expression_grid.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tv_picture:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					REQUEST_PICTURE);
			break;
		case R.id.btn_send:
			String text = et_sendmessage.getText().toString();
			// Whitespace-only input is ignored, but the untrimmed text is what gets sent. The
			// empty check comes first, so canSend does not fire a request for blank input.
			if (TextUtils.isEmpty(text.trim()) || !canSend()) {
				break;
			}
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			message.addBody(new TextMessageBody(text));
			sendMessage(message);
			saveAndUpdate(text, "text");
			// The input is cleared only on the path where the message was sent.
			et_sendmessage.setText("");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String path = getPicturePath(data.getData());
			if (path == null || !new File(path).exists()) {
				Toast.makeText(this, "找不到图片", 2000).show();
			} else if (canSend()) {
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
				message.addBody(new ImageMessageBody(new File(path)));
				sendMessage(message);
				// The local file path is stored as the message content, with type "picture".
				saveAndUpdate(path, "picture");
			}
		}
	}

	/**
	 * 图库返回的图片的本地路径
	 */
	private String getPicturePath(Uri uri) {
		// A file: URI gives its path directly. Other URIs are queried for the DATA column, and the
		// result is null when there is no cursor or no row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null,
				null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	final class NewChatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloading also clears the unread count again.
			loadMessages();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session start and end, paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
