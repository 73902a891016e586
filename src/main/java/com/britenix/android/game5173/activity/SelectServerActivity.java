/*
 * Shows the servers of one area in a list and returns the picked one to the calling screen.
 * onCreate reads the area id and the game name from the intent, titles the screen with the game
 * name and asks GameLogicUtils for the server list, with handler receiving the reply. The
 * handler's 104 case stores the GameCoinServerHandler and builds ServerListAdapter from its
 * Serverlist. The item click reads that same list by position and sends back the server name and
 * id with result code 30.
 */
package com.britenix.android.game5173.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.GameCoinServerHandler;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.GameLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.model.GameServerInfo;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

/**
 *当前选择的服
 */
public class SelectServerActivity extends BaseActivity implements View.OnClickListener {

	private ListView list_server;
	private TextView title , back_tv;
	private ProgressBar prob;
	/**
	 * Set in the 104 case; the item click indexes its Serverlist, the same list the adapter was
	 * built from.
	 */
	private GameCoinServerHandler gameserverhandler;
	private ServerListAdapter adapter;

	private void setAdapter(List<GameServerInfo> gameServerList) { 
		adapter =  new ServerListAdapter(SelectServerActivity.this,gameServerList);
		list_server.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SelectCampActivity uses the same layout; it gives the list_area list, the prob spinner,
		// the title and the back button.
		setContentView(R.layout.activity_select_areas);
 
		list_server  = (ListView) findViewById(R.id.list_area);
		prob          = (ProgressBar) findViewById(R.id.prob);
		title           = (TextView) findViewById(R.id.title_tv);
		back_tv     = (TextView) findViewById(R.id.back_tv);
		back_tv.setOnClickListener(this);
		
		Intent intent =getIntent();
		String areaid  =intent.getStringExtra("areaid");
		String areanmae=intent.getStringExtra("areaname");
		String game        =intent.getStringExtra("gamename");
		title.setText(game);
		GameLogicUtils utils=new GameLogicUtils(SelectServerActivity.this);
		// Only the area id is sent, with an empty second argument; results come back later as
		// messages on handler.
		utils.getGameServer(areaid, "", handler)  ;

		list_server.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				GameServerInfo gi = gameserverhandler.Serverlist.get(position);
				Intent intent=new Intent();
				intent.putExtra("MYserver", gi.serverName); 
				intent.putExtra("MYserverid", gi.serverId) ;
				String s=gi.serverName+"33"+gi.serverId;
				// The caller reads result code 30 with MYserver and MYserverid; finish() then
				// returns to it.
				setResult(30, intent);
				finish();
				 
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive once the activity is finishing are dropped, so no view is
			// touched after finish().
			if (!isFinishing()) {
				switch (msg.what) {
				case 104:
					prob.setVisibility(View.GONE);
					gameserverhandler = (GameCoinServerHandler) msg.obj;
					// A null reply only hides the spinner; an empty Serverlist builds an adapter
					// with zero rows.
					if (gameserverhandler!=null) {
 						setAdapter(gameserverhandler.Serverlist);
 					} 
					break;
				case 204:
					String error263 = (String) msg.obj;
					if("63".equals(error263)){//access_token过期处理
						// Code 63 requests a new token, and this handler is passed in as the
						// target for the reply.
						GetRequestAndAccessUtils.getToken(true, handler);
					}else if ("42".equals(error263) || "51".equals(error263)) {
						Toast.makeText(SelectServerActivity.this, "访问超时或者系统异常，请重试", 2000).show(); 
					} else {
						// Codes other than 63, 42 and 51 end here with the generic failure toast.
						Toast.makeText(SelectServerActivity.this,"获取失败",2000).show();
					}
					break;
				case 304:
					NetworkUtils.netError(SelectServerActivity.this);
					break;
				}
			}
		};
	};

	@Override
	public void initPages() {
		
	}

	@Override
	public void onClickListener(View v) {
		
	}

	/**
	 * Gives ArrayAdapter no objects of its own, so getCount is overridden to the size of
	 * gameServerList and rows are filled from dic_items.
	 */
	private class ServerListAdapter extends ArrayAdapter<GameServerInfo>{
		/**
		 * Keyed by server name. Duplicate names keep the last server, which still displays the
		 * same name.
		 */
		private Dictionary<String , GameServerInfo> dic_items=new Hashtable<String, GameServerInfo>();
		private View item;
		private Activity context;
		private String[] itemNames;
		private TextView number;
		private List<GameServerInfo> gameServerList;
		public ServerListAdapter(Context context ,List<GameServerInfo> gameServerList) {
			super(context, R.layout.item_select_areas);
			this.context=(Activity) context;
			this.gameServerList=gameServerList;
			itemNames=new String[this.gameServerList.size()];
			for (int i = 0; i < this.gameServerList.size(); i++) {
				itemNames[i]=this.gameServerList.get(i).serverName;
				dic_items.put(this.gameServerList.get(i).serverName, this.gameServerList.get(i));
			}
			 
		}
		@Override
		public int getCount() {
 			// Same as gameServerList.size(); an empty list gives 0 rows.
 			return gameServerList.size()>0?gameServerList.size():0;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			item=convertView;
			// Inflates a row only when the ListView has no recycled one to offer.
			if (item == null) {
				item = context.getLayoutInflater().inflate(R.layout.item_select_areas, parent, false);
			}
			number = (TextView) item.findViewById(R.id.number); 
			// Finds the row's server through its name and shows getServerName(); e.g. position 0
			// shows the server stored under itemNames[0].
			number.setText(dic_items.get(itemNames[position]).getServerName());  
 			return item;  
		}
	}
	
	@Override
	public void getAccessSucCallback() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause below, so MobclickAgent tracks each resume and each pause of this
		// screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_tv:
			finish();
			break;
		default:
			break;
		}
	}
}
