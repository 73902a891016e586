/*
 * Lists the games of one category sorted by their Spell field, with letter headers and a side
 * letter bar that jumps to each letter, and returns the picked game to the caller. onCreate reads
 * the category and then either requests the list through GameLogicUtils or reuses the JSON copy in
 * selectgames.text. The handler writes that copy in its 101 case, records the save time and
 * category in shared preferences and then builds the adapter. ListAdapter's constructor sorts the
 * games into sort_list and fills alphaIndexer. The click listener and the letter-bar listener both
 * read those fields.
 */
package com.britenix.android.game5173.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.SupportGameCoinHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.GameLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.model.GameInfo;
import com.britenix.android.game5173.model.SupportGameCoin;
import com.britenix.android.game5173.utils.FastJsonUtil;
import com.britenix.android.game5173.utils.FileUtils;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.JsonUtil;
import com.britenix.android.game5173.utils.NetworkUtils;
import com.britenix.android.game5173.view.MyLetterListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

//  游戏名或游戏分类
public class SelectGamesActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView personList;

	private BaseAdapter adapter;
	private TextView overlay; // 对话框首字母textview
	private MyLetterListView letterListView; // A-Z listview
	private OverlayThread overlayThread; // 显示首字母对话框
	// 待转换的数组
	private String[] gameSpells;
	/**
	 * At each position where a new first letter starts, holds that letter; all other slots stay
	 * null.
	 */
	private String[] sections;
	/**
	 * Maps an upper-case first letter to the position of the first sorted game that has it; each
	 * new ListAdapter rebuilds it.
	 */
	private HashMap<String, Integer> alphaIndexer;

	/**
	 * Sorted copy of the current list; rows, headers and clicks all index into it.
	 */
	private List<SupportGameCoin> sort_list = new ArrayList<SupportGameCoin>();;
	private GameLogicUtils utils;
	private TextView back_tv;
	private ProgressBar prog;
	private SupportGameCoinHandler allgamehandler;
	/**
	 * Category id from the catetypeid extra. It is sent with the request and stored as Savetype to
	 * tag the cached file.
	 */
	private String CateType;
	private List<String> textlist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		setContentView(R.layout.activity_select_game);
 		// Must run before the code below, since it sets CateType and prog, which are used next.
 		initview();
		utils = new GameLogicUtils(SelectGamesActivity.this,prog);
		Long exittime=System.currentTimeMillis();
		Long savetime =ActivityManagerTool.commonPrefs.getLong("Savetime", 0);
		
		// Data is fetched again when the saved copy is older than 30 * 60 * 1000 = 1,800,000 ms or
		// holds another category's games. A missing "Savetime" reads as 0, so the first launch
		// always fetches.
		if(exittime-savetime>30*60*1000||!CateType.equals(ActivityManagerTool.commonPrefs.getString("Savetype", ""))){    //数据存在时间超过半小时，调用接口
 			utils.Select_game(handler,CateType) ;
		}else{
			List<SupportGameCoin> list;
			try {
				// The cached JSON is turned back into SupportGameCoin beans; if reading the file
				// throws IOException, the network request is made instead.
				list = FastJsonUtil.jsonString2Beans(FileUtils.readTextFile("selectgames.text"),SupportGameCoin.class);
				setAdapter(list);
			} catch (IOException e) {
				e.printStackTrace();
				utils.Select_game(handler,CateType);
			}
		}
		
		personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// Positions refer to sort_list, the order getView draws rows in, so the tapped row
				// and the returned game match.
				SupportGameCoin gi = sort_list.get(position);
				Intent intent=new Intent();
				intent.putExtra("tvgame", gi.GameName); 
				intent.putExtra("tvgameid", gi.GameId) ;
				// The caller receives result code 10 with the game's name in tvgame and its id in
				// tvgameid.
				setResult(10, intent);
				finish();
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isFinishing()) {
				switch (msg.what) {
				case 101:
					allgamehandler = (SupportGameCoinHandler) msg.obj;
					prog.setVisibility(View.GONE);
					if (allgamehandler != null) {
						// Serializes the fresh list to JSON for the half-hour cache that onCreate
						// reads.
						String str=JsonUtil.objectArrayToString(allgamehandler.SupportGCList);
						try {
							FileUtils.writeTextFile(str, "selectgames.text");
							// Time and category are saved only after the file write succeeds. If
							// it throws, the old values stay, and the adapter is still built from
							// the fresh list.
							ActivityManagerTool.commonPrefs.edit().putLong("Savetime", System.currentTimeMillis()).putString("Savetype", CateType).commit();
						} catch (IOException e) {
							e.printStackTrace();
						}
						setAdapter(allgamehandler.SupportGCList);  
					}
					break;
				case 201:
					String error263 = (String) msg.obj;
					if("63".equals(error263)){//access_token过期处理
						// Code 63 requests a new token, and this handler is passed in to receive
						// the reply.
						GetRequestAndAccessUtils.getToken(true, handler);
					}else if ("42".equals(error263) || "51".equals(error263)) {
						Toast.makeText(SelectGamesActivity.this, "访问超时或者系统异常，请重试", 2000).show(); 
					} else {
						Toast.makeText(SelectGamesActivity.this,"获取失败",2000).show();
					}
					break;
				case 301:
					NetworkUtils.netError(SelectGamesActivity.this); 
					break;
				}
			}
		}

	};
	

	public void initview() {
		CateType = getIntent().getStringExtra("catetypeid");

		personList = (ListView) findViewById(R.id.list_view);
		prog = (ProgressBar) findViewById(R.id.prob);
		back_tv = (TextView) findViewById(R.id.back_tv);
		back_tv.setOnClickListener(this);

		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

	}

	private void setAdapter(List<SupportGameCoin> list) {
		// A null list leaves the current adapter and its rows unchanged.
		if(list!=null){
			adapter = new ListAdapter(SelectGamesActivity.this, list); 
			personList.setAdapter(adapter);
 		}
  	}

	/**
	 * Besides serving rows, its constructor rebuilds the activity-wide sort_list, gameSpells,
	 * sections and alphaIndexer, so each new instance replaces the index the letter bar uses.
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<SupportGameCoin> list;
		private TextView alpha;
		private MyLetterListView leterView;
		GameInfo gi;
		private Activity context;
		private TextView number;
		private View item;

		public ListAdapter(Context context, List<SupportGameCoin> list) {
			this.context = (Activity) context;
			this.inflater = LayoutInflater.from(context);
			this.list = list;
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];
			gameSpells = new String[list.size()];
			// The games themselves are sorted, so getView and the click handler share one order.
			sort_list.clear();
			sort_list.addAll(list);
			// Games with a null Spell sort first and the rest sort case-insensitively; e.g. Spell
			// values "b", null, "A" end up as null, "A", "b".
			Collections.sort(sort_list, new Comparator<SupportGameCoin>() {
				@Override
				public int compare(SupportGameCoin a, SupportGameCoin b) {
					if (a.Spell == null || b.Spell == null) {
						return a.Spell == null ? (b.Spell == null ? 0 : -1) : 1;
					}
					return String.CASE_INSENSITIVE_ORDER.compare(a.Spell, b.Spell);
				}
			});
			for (int i = 0; i < sort_list.size(); i++) {
				gameSpells[i] = sort_list.get(i).Spell;
			}

			// A letter is indexed at the first position where it differs from the previous game's
			// first letter; e.g. sorted spells apple, Avatar, bee give A→0 and B→2. Because the
			// sort ignores case, words starting with a and A stay together under one entry.
			for (int i = 0; i < gameSpells.length; i++) {
				// 仅对拼音不为空的项建立首字母索引
				if (gameSpells[i] != null
						&& sort_list.get(i).getSpell() != null
						&& !"".equals(sort_list.get(i).getSpell())) {
					String currentStr = sort_list.get(i).getSpell()
							.substring(0, 1).toUpperCase();
					// The previous letter is "" for the first row, or when the previous Spell is
					// null or empty, so the first lettered game after such a row starts a section.
					String previewStr = (i - 1) >= 0 ? sort_list
							.get(i - 1).getSpell() == null
							|| "".equals(sort_list.get(i - 1)
									.getSpell()) ? "" : (i - 1) >= 0 ? sort_list
							.get(i - 1).getSpell().substring(0, 1)
							.toUpperCase() : "" : "";
					if (!previewStr.equals(currentStr)) {
						String name = sort_list.get(i).getSpell()
								.substring(0, 1).toUpperCase();
						alphaIndexer.put(name, i); 
						sections[i] = name;  
 					}
				}
			}

		}

		public void setSideLetterBar(MyLetterListView letterView) {
			this.leterView = letterView;
		}

		@Override
		public int getCount() {
			// The row count comes from the unsorted list, which has the same size as sort_list.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			item = convertView;
			  // 如果缓存convertView为空，则需要创建View
			if (item == null) {
				item = context.getLayoutInflater().inflate(
						R.layout.item_search_list, parent, false); 
			}
			alpha = (TextView) item.findViewById(R.id.alpha);
			number = (TextView) item.findViewById(R.id.number); 
			item.setTag(sort_list.get(position));
			number.setText(sort_list.get(position).GameName);
			// Mirrors the constructor: a row shows its letter only when its first letter differs
			// from the row above, so headers sit at the positions alphaIndexer records for each
			// letter.
			String currentStr = sort_list.get(position).getSpell() == null
					|| "".equals(sort_list.get(position).getSpell()) ? ""
					: sort_list.get(position).getSpell()
							.substring(0, 1).toUpperCase();
			String previewStr = (position - 1) >= 0 ? sort_list
					.get(position - 1).getSpell() == null
					|| "".equals(sort_list.get(position - 1)
							.getSpell()) ? "" : (position - 1) >= 0 ? sort_list
					.get(position - 1).getSpell()
					.substring(0, 1).toUpperCase() : "" : "";

			if (!previewStr.equals(currentStr)) {
				alpha.setVisibility(View.VISIBLE);
				alpha.setText(currentStr);
			} else {
				// Hidden explicitly because a recycled row may still show a header from an earlier
				// position.
				alpha.setVisibility(View.GONE);
			}

			return item;
		}
	}

	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) { 
			// Letters with no game are ignored, and so is a touch made before any adapter is
			// built.
			if (alphaIndexer != null && alphaIndexer.get(s) != null) { 
				String text = "滑动" + String.valueOf(alphaIndexer) + ";" + String.valueOf(alphaIndexer.get(s));
				int position = alphaIndexer.get(s);
				// Scrolls so that the first game with that letter is at the top.
				personList.setSelection(position);
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the upper-cased first character of the trimmed string when it is an ASCII letter,
	 * and "#" otherwise; e.g. " zelda" gives "Z", while "3D", "" and null give "#".
	 */
	private String getAlpha(String str) {
		if (str == null) {
			return "#";
		}

		if (str.trim().length() == 0) {
			return "#";
		}

		char c = str.trim().substring(0, 1).charAt(0);

		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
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

	@Override
	protected void onResume() {
 		super.onResume();
		// Paired with MobclickAgent.onPause in onPause below.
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
