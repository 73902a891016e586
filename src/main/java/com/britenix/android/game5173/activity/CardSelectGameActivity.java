/*
 * Shows a searchable list of games for a top-up card and returns the chosen game's Id and Name to
 * the activity that started it, using result code 1. On each resume the list comes from a cached
 * webgame.json read on a background thread, or else is requested through OrderLogicUtils. The
 * cache reader posts its list to childHandler as message 230, which builds a fresh AddGameAdapter.
 * That adapter sorts names by pinyin and fills the activity-level alphaIndexer, which
 * LetterListViewListener then uses to jump to a letter. orderUtils is created in onCreate, so it
 * exists before onResume first uses it.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.WebGameHandler.WebGame;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.OrderLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.utils.DialogUtils;
import com.britenix.android.game5173.utils.FileUtils;
import com.britenix.android.game5173.utils.NetworkUtils;
import com.britenix.android.game5173.utils.PinyinComparator;
import com.britenix.android.game5173.view.MyLetterListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * 充值卡游戏选择界面
 */
public class CardSelectGameActivity extends BaseActivity {

	private ListView list_view;
	private TextView back_tv;
	private ImageView back_iv;
	private MyLetterListView letterListView;
	/**
	 * Filled by each AddGameAdapter constructor, so it always describes whichever adapter was
	 * built last.
	 */
	private HashMap<String, Integer> alphaIndexer; // 存放存在的汉语拼音首字母和与之对应的列表位置
	private String[] sections; // 存放存在的汉语拼音首字母
	private TextView my_overlay;
	private LinearLayout customer;

	/**
	 * Built with childHandler, so whatever it reports arrives as messages in childHandler rather
	 * than as return values.
	 */
	private OrderLogicUtils orderUtils = null;
	private AddGameAdapter myAdapter = null;
	/**
	 * Starts empty, so the first adapter shows no rows until message 230 swaps in a populated
	 * adapter.
	 */
	private List<WebGame> webGamelists = new ArrayList<WebGame>();
	ProgressBar prob;

	OverlayThread overlayThread = null;
	DialogUtils dialogUtils = null;
	List<WebGame> webList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getInstance().addActivity(this);
		setContentView(R.layout.activity_cardselect_game);
		dialogUtils = new DialogUtils(CardSelectGameActivity.this);
		initPages();
		getBaseRequestPara();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManagerTool.getInstance().removeActivity(this);
	}

	/**
	 * 获取登录用户基础信息
	 */
	private void getBaseRequestPara() {
		// userId is assigned without a local declaration, so it is a field of BaseActivity; it
		// becomes "" when no "userid" is stored.
		userId = ActivityManagerTool.userPrefs.getString("userid", "");
		orderUtils = new OrderLogicUtils(childHandler);
	}

	@Override
	public void initPages() {
		back_iv = (ImageView) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(); // 关闭当前窗口
			}
		});
		back_tv = (TextView) findViewById(R.id.back_tv);
		back_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(); // 关闭当前窗口
			}
		});
		prob = (ProgressBar) findViewById(R.id.prob);
		prob.setVisibility(View.VISIBLE);
		list_view = (ListView) findViewById(R.id.list_view);

		myAdapter = new AddGameAdapter(this, webGamelists);
		list_view.setAdapter(myAdapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ListView list = (ListView) arg0;
				// getItemAtPosition goes through AddGameAdapter.getItem, so the position counts
				// rows in pinyin-sorted order, not in the order the list arrived.
				WebGame obj = (WebGame) list.getItemAtPosition(arg2);
				if (obj != null) {
					Intent intent = new Intent(CardSelectGameActivity.this,
							CardChargeActivity.class);
					intent.putExtra("GameId", obj.Id);
					intent.putExtra("GameName", obj.Name);
					// The intent only carries the extras; the activity that started this one for a
					// result gets them under code 1, and finish() then closes the list.
					CardSelectGameActivity.this.setResult(1, intent);
					finish(); // 关闭当前窗口
				}
			}
		});

		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

		customer = (LinearLayout) findViewById(R.id.customer);
		customer.setVisibility(View.GONE);
	}

	Handler childHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 444: // 链接失败超时
				prob.setVisibility(View.GONE);
				Toast.makeText(CardSelectGameActivity.this, "网络超时！",
						2000).show();
				break;

			case 230: // 获取网游列表成功
				// onResume's cache reader posts this code with the list parsed from webgame.json;
				// a null or empty list only shows the failure toast.
				webList = (List<WebGame>) msg.obj;
				if (webList != null && webList.size() > 0) {

					// A new adapter is built rather than updating the old one, because only the
					// constructor sorts the names and rebuilds alphaIndexer.
					myAdapter = new AddGameAdapter(CardSelectGameActivity.this,
							webList);
					list_view.setAdapter(myAdapter);
					myAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(CardSelectGameActivity.this, "获取失败！",
							2000).show();
				}
				prob.setVisibility(View.GONE);
				break;
			// 获取网游列表失败

			case 33333:
				prob.setVisibility(View.GONE);
				Toast.makeText(CardSelectGameActivity.this, "获取失败！",
						2000).show();
				break;
			}

		}

	};

	@Override
	public void onClickListener(View v) {

	}

	@Override
	public void getAccessSucCallback() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The cached file decides the source, and onResume runs on every return to the screen, so
		// the list is reloaded each time.
		if (!FileUtils.isExists("webgame.json")) {
			if (!NetworkUtils.isAccessNetwork(this)) {
				NetworkUtils.netError(this);
			} else {
				orderUtils.getWebGameNames();
			}
		} else {
			// Reading and parsing run off the main thread, and the result is handed to
			// childHandler because views may only change on the UI thread; on IOException the
			// trace is printed, nothing is posted and the progress bar stays visible.
			new Thread() {
				@Override
				public void run() {
					String content;
					try {
						content = FileUtils.readTextFile("webgame.json");
						List<WebGame> webList = FileUtils
								.getJsonString4(content);
						Message msg = childHandler.obtainMessage();
						msg.what = 230;
						msg.obj = webList;
						childHandler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/*********************** 创建ListView的Adapter内部类 ************************/

	class AddGameAdapter extends BaseAdapter {
		private List<WebGame> gameList = null;

		private Context mContext = null;

		private LayoutInflater inflater = null;
		private ViewHodler hodler = null;
		/**
		 * Keyed by Name, so two games with the same name share one entry while itemNames still
		 * lists the name twice; a null name makes Hashtable.put throw NullPointerException.
		 */
		private Dictionary<String, WebGame> dic_items = new Hashtable<String, WebGame>();
		private String[] itemNames;
		private String currentStr;
		private String previewStr;

		public AddGameAdapter(Context context, List<WebGame> gameList) {
			this.mContext = (Activity) context;
			inflater = LayoutInflater.from(context);
			this.gameList = gameList;
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[gameList.size()];
			itemNames = new String[gameList.size()];
			for (int i = 0; i < gameList.size(); i++) {
				itemNames[i] = gameList.get(i).Name;
				dic_items.put(gameList.get(i).Name, gameList.get(i));
			}
			// After this sort, getItem and getView both index into itemNames, so every row
			// position means sorted order.
			Arrays.sort(itemNames, new PinyinComparator());
			// Each name's uppercased first pinyin letter is compared with the previous name's; row
			// 0 compares with "" and always opens a section. Example: initials A, A, B give
			// alphaIndexer {A=0, B=2} and sections [A, null, B]. An empty pinyin string makes
			// substring(0, 1) throw.
			for (int i = 0; i < itemNames.length; i++) {
				currentStr = PinyinComparator.getPingYin(
						dic_items.get(itemNames[i]).getName())
						.substring(0, 1).toUpperCase();
				previewStr = (i - 1) >= 0 ? PinyinComparator.getPingYin(
						dic_items.get(itemNames[i - 1]).getName())
						.substring(0, 1).toUpperCase() : "";
				if (!previewStr.equals(currentStr)) {
					String name = PinyinComparator.getPingYin(
							dic_items.get(itemNames[i]).getName())
							.substring(0, 1).toUpperCase();
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}

		@Override
		public int getCount() {
			return (gameList.size() > 0) ? gameList.size() : 0;
		}

		@Override
		public WebGame getItem(int position) {
			return dic_items.get(itemNames[position]);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View contentView,
				ViewGroup parent) {
			// Rows are recycled: the holder is built once per inflated view and then read back
			// from its tag.
			if (contentView == null) {
				contentView = inflater.inflate(R.layout.item_search_list, null);
				hodler = new ViewHodler();
				hodler.alpha = (TextView) contentView.findViewById(R.id.alpha);
				hodler.number = (TextView) contentView
						.findViewById(R.id.number);
				contentView.setTag(hodler);
			} else {
				hodler = (ViewHodler) contentView.getTag();
			}

			// The same letter comparison as the constructor, so a row shows its letter header
			// exactly at the positions stored in alphaIndexer.
			currentStr = PinyinComparator.getPingYin(
					dic_items.get(itemNames[position]).getName())
					.substring(0, 1).toUpperCase();
			previewStr = (position - 1) >= 0 ? PinyinComparator
					.getPingYin(
							dic_items.get(itemNames[position - 1]).getName())
					.substring(0, 1).toUpperCase() : "";

			if (!previewStr.equals(currentStr)) {
				hodler.alpha.setVisibility(View.VISIBLE);
				hodler.alpha.setText(currentStr);
			} else {
				hodler.alpha.setVisibility(View.GONE);
			}
			hodler.number.setText(itemNames[position]);

			return contentView;
		}

		class ViewHodler {
			TextView alpha;
			TextView number;
		}
	}

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			// Letters with no game are ignored; otherwise the list scrolls to the first row of
			// that letter, and the overlay hide is rescheduled 1500 ms later, cancelling any
			// earlier pending hide.
			if (alphaIndexer != null && alphaIndexer.get(s) != null) {
				final int position = alphaIndexer.get(s);
				list_view.setSelection(position);
				childHandler.removeCallbacks(overlayThread);
				childHandler.postDelayed(overlayThread, 1500);
			}
		}

	}

	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			// Hides the letter overlay once the delay posted by the letter listener has passed.
			my_overlay.setVisibility(View.GONE);
		}

	}

}
