/*
 * Lists the current user's stored order conversations, newest first, and opens ChatActivity for a
 * tapped row. Each row passes the order id, server type, basic type and name as the same extras
 * ChatActivity reads. ConversationAdapter reads the activity's conversations list directly, so the
 * list and the adapter must be refreshed together. The reload happens in onResume, so the list
 * also runs when the screen first appears.
 */
package com.britenix.android.game5173.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.util.DateUtils;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.c.storage.HotGameDb;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.model.ChatConversition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 客服消息：当前用户的订单会话列表，最新的在前，点击进入该订单的聊天。
 */
public class ChatConversationActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back_iv;
	private TextView back_tv;
	private TextView title_tv;
	private ListView list_conversation;
	/**
	 * Empty view for the list: it is shown while the adapter reports zero items.
	 */
	private TextView no_chat;
	/**
	 * Shared by the adapter and the click listener: a list position is an index into this list.
	 */
	private List<ChatConversition> conversations = new ArrayList<ChatConversition>();
	private ConversationAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getInstance().addActivity(this);
		setContentView(R.layout.activity_chat_conversation);
		initPages();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManagerTool.getInstance().removeActivity(this);
	}

	@Override
	public void initPages() {
		back_iv = (ImageView) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);
		back_tv = (TextView) findViewById(R.id.back_tv);
		back_tv.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("客服消息");
		no_chat = (TextView) findViewById(R.id.no_chat);

		list_conversation = (ListView) findViewById(R.id.list_conversation);
		list_conversation.setEmptyView(no_chat);
		adapter = new ConversationAdapter(this);
		list_conversation.setAdapter(adapter);
		list_conversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is valid here because the adapter serves conversations in this
				// list's order.
				ChatConversition conversation = conversations.get(position);
				Intent intent = new Intent(ChatConversationActivity.this, ChatActivity.class);
				// The extra keys must match those read by ChatActivity.getParaInfo.
				intent.putExtra("bizid", conversation.getBizid());
				intent.putExtra("serverType", conversation.getServertype());
				intent.putExtra("basictype", conversation.getBasictype());
				intent.putExtra("bizname", conversation.getBizname());
				startActivity(intent);
			}
		});
	}

	/**
	 * 读取当前用户的会话，最新的在前
	 */
	private void loadConversations() {
		// Falls back to an empty user id, which then matches only rows stored with an empty
		// userid.
		String userid = ActivityManagerTool.userPrefs.getString("userid", "");
		// "time desc" puts the most recent conversation first.
		List<ChatConversition> list = HotGameDb.findAllByWhere2(this, ChatConversition.class, "userid=?",
				new String[] { userid }, "time desc");
		conversations.clear();
		// Refilled in place so the adapter, which reads this field, sees the new rows.
		conversations.addAll(list);
		adapter.notifyDataSetChanged();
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
		}
	}

	class ConversationAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ConversationAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since rows have no other stable key in the adapter.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and tags a holder only for new rows; recycled views reuse their tagged
			// holder, which avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_chat_conversation, parent, false);
				holder = new ViewHolder();
				holder.bizname = (TextView) convertView.findViewById(R.id.tv_bizname);
				holder.lastmessage = (TextView) convertView.findViewById(R.id.tv_lastmessage);
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.noreadcount = (TextView) convertView.findViewById(R.id.tv_noreadcount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ChatConversition conversation = conversations.get(position);
			// Without an order name, shows "订单：" plus the order id.
			holder.bizname.setText(conversation.getBizname() == null ? "订单：" + conversation.getBizid()
					: conversation.getBizname());
			holder.lastmessage.setText(conversation.getLastmessage());
			// Formats the stored millisecond time with the Easemob DateUtils helper.
			holder.time.setText(DateUtils.getTimestampString(new Date(conversation.getTime())));
			// The unread badge is hidden at zero, so a recycled view does not keep a previous
			// row's count.
			if (conversation.getNoreadcount() > 0) {
				holder.noreadcount.setVisibility(View.VISIBLE);
				holder.noreadcount.setText(String.valueOf(conversation.getNoreadcount()));
			} else {
				holder.noreadcount.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView bizname;
			TextView lastmessage;
			TextView time;
			TextView noreadcount;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从聊天返回时未读数已变化，每次显示都重新读取
		loadConversations();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
