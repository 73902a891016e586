/*
 * Shows the races of one game in a list and hands the picked one back to the calling screen.
 * onCreate reads the game id and name from the launching intent, puts the name in the title and
 * asks GameLogicUtils for the race list, passing the handler that receives the reply. The handler
 * keeps the returned RaceHandler in racehandler and builds the adapter from its Racelist. The item
 * click later reads that same list by position and returns the race name and id with result code
 * 40.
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

import com.android.library.handler.RaceHandler;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.GameLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.info.AppConfig;
import com.britenix.android.game5173.model.GameRaceInfo;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

/**
 * 游戏阵营
 */
public class SelectCampActivity extends BaseActivity implements View.OnClickListener{
	private ListView list_camp;
	private TextView title , back_tv ;
	private ProgressBar prob;
	/**
	 * Set only by the handler's 105 case; the item click reads Racelist from it, so a row's
	 * position indexes the same list the adapter was built from.
	 */
	private RaceHandler racehandler;
	private CampListAdapter adapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SelectServerActivity uses this layout too; it supplies the list_area list, the prob
		// spinner, the title and the back button found below.
		setContentView(R.layout.activity_select_areas);
		
		list_camp  = (ListView) findViewById(R.id.list_area);
		prob = (ProgressBar) findViewById(R.id.prob);
		title = (TextView) findViewById(R.id.title_tv);
		back_tv = (TextView) findViewById(R.id.back_tv);
		back_tv.setOnClickListener(this);
		
		Intent intent =getIntent();
		String gameid=intent.getStringExtra("gameid");
		String game=intent.getStringExtra("gamename");
		title.setText(game);
		GameLogicUtils utils=new GameLogicUtils(SelectCampActivity.this);
		// The current time in milliseconds goes as the second argument; the reply arrives later as
		// a Message on handler, so the list stays empty until the 105 message hides prob and fills
		// it.
		utils.getGameGrace(gameid, String.valueOf(System.currentTimeMillis()), handler) ;
		
		list_camp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				GameRaceInfo gi = racehandler.Racelist.get(position);
				// The chosen row's position is also kept in the static AppConfig.loginState field.
				AppConfig.loginState=position;
				Intent intent=new Intent();
				intent.putExtra("tvcamp", gi.raceName);
				intent.putExtra("tvcampid", gi.raceId) ;
				// The calling activity reads back result code 40 with the extras tvcamp and
				// tvcampid; finish() then returns control to it.
				setResult(40, intent);
				finish();
			}
		});
	 
	}

	private void setAdapter(List<GameRaceInfo> gameRaceList){
		adapter =new CampListAdapter(this,gameRaceList);
		list_camp.setAdapter(adapter);
	}
	
	/**
	 * Created as a field during construction on the main thread, so it runs there and can touch
	 * views directly; the isFinishing check drops any message that lands after finish() has begun.
	 */
	Handler handler= new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isFinishing()) {
				switch (msg.what) {
				case 105:
					prob.setVisibility(View.GONE);
					racehandler=(RaceHandler) msg.obj;
					// An empty list sets no adapter, so the list shows nothing while the spinner
					// is already gone.
					if (racehandler.Racelist.size()>0) {
						setAdapter(racehandler.Racelist);
					}
					break;
				case 205:
					String error263 = (String) msg.obj;
					if("63".equals(error263)){//access_token过期处理
						// For code 63 a new token is requested, and this handler is passed in to
						// receive its reply.
						GetRequestAndAccessUtils.getToken(true, handler);
					}else if ("42".equals(error263) || "51".equals(error263)) {
						Toast.makeText(SelectCampActivity.this, "访问超时或者系统异常，请重试", 2000).show();
						 
					} else {
						// Any error code other than 63, 42 or 51 ends here with the generic
						// failure toast.
						Toast.makeText(SelectCampActivity.this,"获取失败",2000).show();
					}
					break;
				case 305:
					NetworkUtils.netError(SelectCampActivity.this);
					break;
				}
			}
		};
	};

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

	@Override
	public void initPages() {
		
	}

	@Override
	public void onClickListener(View v) {
		
	}

	@Override
	public void getAccessSucCallback() {
		
	}
	
	/**
	 * Renders each race's name into item_select_areas rows. It gives ArrayAdapter no objects of
	 * its own, so getCount is overridden to report the size of gameRaceList instead.
	 */
	private class CampListAdapter extends ArrayAdapter<GameRaceInfo> {

		private String[] itemNames;
		private Activity context;
		private TextView number;

		private View item;
		private List<GameRaceInfo> gameRaceList;

		/**
		 * Keyed by race name. Two races with one name keep only the last, but getView shows the
		 * name it looked up by, so each row still shows its own name.
		 */
		private Dictionary<String, GameRaceInfo> dic_items = new Hashtable<String, GameRaceInfo>();

		public CampListAdapter(Context context, List<GameRaceInfo> gameRaceList) {
			super(context, R.layout.item_select_areas);
			this.context = (Activity) context;
			this.gameRaceList = gameRaceList;
			itemNames = new String[this.gameRaceList.size()];
			for (int i = 0; i < this.gameRaceList.size(); i++) {
				itemNames[i] = this.gameRaceList.get(i).raceName;
				dic_items.put(this.gameRaceList.get(i).getRaceName(),
						this.gameRaceList.get(i));
			}

		}

		@Override
		public int getCount() {
			// Same as gameRaceList.size(); an empty list gives 0 rows.
			return gameRaceList.size() > 0 ? gameRaceList.size() : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when the ListView offers one and inflates a new one only
			// when convertView is null.
			item = convertView;
			if (item == null) {
				item = context.getLayoutInflater().inflate(
						R.layout.item_select_areas, parent, false);
			}

			number = (TextView) item.findViewById(R.id.number);
  
			// Finds the race through its name in itemNames and shows that race's name; e.g.
			// position 2 reads itemNames[2] and displays the name of the dic_items entry stored
			// under it.
			number.setText(dic_items.get(itemNames[position]).getRaceName());

			return item;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the onPause call below, so MobclickAgent sees each resume and each pause of
		// this screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
