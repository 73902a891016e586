/*
 * Lists the areas of one game and returns the tapped one to the caller. onCreate reads the
 * 'gameid' and 'gamename' extras, titles the screen with the name, and asks GameLogicUtils for the
 * areas; the reply arrives on Ahandler. Code 103 binds AreaListAdapter to the returned list. A tap
 * looks up the item by position in that same list and finishes with result code 20, carrying
 * 'tvarea' and 'tvareaid'.
 */
package com.britenix.android.game5173.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.GameCoinAreaHanler;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.GameLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.model.GameAreaInfo;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

public class SelectAreasActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView list_areas;
	private AreaListAdapter adapter;
	private GameCoinAreaHanler gameCoinAreahandler;
	private ProgressBar prob;
	private TextView title_content;
	private TextView back_tv;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_areas);
		this.list_areas = (ListView) findViewById(R.id.list_area);
		this.prob = (ProgressBar) findViewById(R.id.prob);
		this.title_content=(TextView)findViewById(R.id.title_tv);
		this.back_tv=(TextView)findViewById(R.id.back_tv);
		back_tv.setOnClickListener(this);
		Intent intent = this.getIntent();
		String tv_gameid=intent.getStringExtra("gameid");
		String tv_gamename=intent.getStringExtra("gamename");
		String fullTitle=tv_gamename+title_content+"fdfds";
		title_content.setText(tv_gamename);

		GameLogicUtils gutils = new GameLogicUtils(this, prob);
		gutils.getGameArea(tv_gameid,Ahandler);

		list_areas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter is built over this same Arealist, so the tapped position indexes the
				// row that is shown.
				GameAreaInfo gameAreaInfo = gameCoinAreahandler.Arealist
						.get(position);
				Intent intent = new Intent();
				intent.putExtra("tvarea", gameAreaInfo.areaName);
				intent.putExtra("tvareaid", gameAreaInfo.areaId);
				setResult(20, intent);
				finish();

			}
		});
	}
	
	Handler Ahandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Replies that arrive after finish() has been called are dropped.
			if (!isFinishing()) {
				switch (msg.what) {
				case 303:
					NetworkUtils.netError(SelectAreasActivity.this);
					break;
				case 103: {
					// The progress bar is hidden only in this case. An empty list leaves the list
					// view without an adapter.
					prob.setVisibility(View.GONE);
					gameCoinAreahandler = (GameCoinAreaHanler) msg.obj;
					if (gameCoinAreahandler.Arealist.size() > 0) {
						setAdapter(gameCoinAreahandler.Arealist);
					}
				}
					break;
				case 203: {
					String root=(String)msg.obj;
					
					// Code "63" requests a new token with Ahandler as its target. "42" and "51"
					// show the same retry toast, and any other code shows a generic failure toast.
					if("63".equals(root)){
						GetRequestAndAccessUtils.getToken(true, Ahandler);
					}else if("42".equals(root)){
						Toast.makeText(SelectAreasActivity.this, "访问超时或者系统异常，请重试",2000).show();
					}else if("51".equals(root)){
						Toast.makeText(SelectAreasActivity.this, "访问超时或者系统异常，请重试",2000).show();
					}else{
						Toast.makeText(SelectAreasActivity.this, "获取失败",2000).show();
					}
					}break;
				default:
					break;
				}
			}
		}
	};

	private void setAdapter(List<GameAreaInfo> list) {
		adapter = new AreaListAdapter(SelectAreasActivity.this, list);
		list_areas.setAdapter(adapter);
	}

	private class AreaListAdapter extends ArrayAdapter<GameAreaInfo> {

		private List<GameAreaInfo> gameAreaList;
		private Activity context;
		/**
		 * itemNames keeps the list order, while dic_items maps each area name to its info.
		 * Hashtable rejects null keys and values, so an area with a null name throws in the
		 * constructor, and duplicate names keep only the last area.
		 */
		private String[] itemNames;
		private TextView number;
		private View item;
		private Dictionary<String, GameAreaInfo> dic_items = new Hashtable<String, GameAreaInfo>();

		public AreaListAdapter(Context ctx, List<GameAreaInfo> list) {
			// No objects are passed to ArrayAdapter, so its own list stays empty and getCount
			// below reports gameAreaList's size instead.
			super(ctx, R.layout.item_select_areas);
			this.context = (Activity) ctx;
			this.gameAreaList = list;
			itemNames = new String[gameAreaList.size()];
			int i = 0;
			for (; i < gameAreaList.size(); i++) {
				itemNames[i] = gameAreaList.get(i).areaName;
				dic_items.put(gameAreaList.get(i).areaName,
						gameAreaList.get(i));
			}

		}

		@Override
		public int getCount() {
			int size = 0;
			if (gameAreaList.size() > 0) {
				size = gameAreaList.size();
			}
			return size;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused; a new one is inflated only when convertView is null.
			item = convertView;
			if (item == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				item = inflater.inflate(R.layout.item_select_areas, parent,
						false);
			}
			number = (TextView) item.findViewById(R.id.number);
			// The text comes from looking up this position's name in dic_items, so with duplicate
			// names each such row shows the last area stored under that name.
			number.setText(dic_items.get(itemNames[position]).getAreaName());
			return item;
		}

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

	@Override
	public void initPages() {
		
	}

	@Override
	public void onClickListener(View view) {
		
	}

	@Override
	public void getAccessSucCallback() {
		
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
