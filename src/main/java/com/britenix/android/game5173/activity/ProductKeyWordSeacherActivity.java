/*
 * A search screen where the user types or picks a game name and is sent to ProductListActivity
 * with a game id, the name and a type id. The hot-game list comes from a process-wide cache in
 * ActivityManagerTool. On first use that cache is filled from a local JSON file on a worker
 * thread, deduplicated, and handed to the UI through childHandler messages 888 and 444. In both
 * places the list is bound, the TextWatcher is attached only after the adapter is set, so typing
 * filters the list through NameFilter. Picked or typed names are stored as history rows through
 * HotGameDb and shown in a second list that can be cleared. Hot games delivered by GET_HOTGAME_SUC
 * are merged into the cache and saved with a timestamp on a background thread.
 */
package com.britenix.android.game5173.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.HotforGameHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.GALogicUtils;
import com.velratro.android.business.logic.SearchGameLogicUtils;
import com.velratro.android.c.storage.HotGameDb;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.model.GameHotHistoryInfo;
import com.britenix.android.game5173.model.GameHotInfo;
import com.britenix.android.game5173.utils.FileUtils;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.PhoneInfoUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 商品搜索关键字ProductKeyWordSeacherActivity
 */
public class ProductKeyWordSeacherActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes for childHandler; the three named ones carry a result in msg.obj, and the
	 * numeric cases below (888, 444, 2, 999) are internal steps of this screen.
	 */
	public static final int GET_ERROR = 777;
	public static final int GET_HOTGAME_FAIL = 666;
	public static final int GET_HOTGAME_SUC = 555;

	private EditText sousou_et;

	private RelativeLayout cancle_layout;

	private ListView history_list;

	private TextView no_tv;
	// 清空历史
	private TextView clear_tv;

	private SearchGameLogicUtils utils = null;

	/**
	 * Holds the handler object last delivered with GET_HOTGAME_SUC; its hotlist field is the fresh
	 * batch merged into the shared cache.
	 */
	HotforGameHandler hotGameHandler = null;

	// 热门游戏列表
	List<GameHotInfo> hotlist = new ArrayList<GameHotInfo>();
	/**
	 * The history adapter is only created when stored history rows exist, so it stays null when
	 * history is empty.
	 */
	MyAdapter myAdapter = null;
	GameHotHistoryInfo info = null;

	/**
	 * Mirrors the "is_add" flag in keyWordPrefs, read once in initview; true means at least one
	 * history row has been written before.
	 */
	private boolean historySaved = false;
	/**
	 * Read once in onCreate from firstPrefs; while it is empty, saveHotGame stores every hot game
	 * instead of only the ones not found by id.
	 */
	private String is_first = "";

	/**
	 * History rows loaded by HotGameDb ordered by "_id desc", so the newest entry comes first; it
	 * stays null when no history has been saved yet.
	 */
	List list = null;

	String curTime = "";

	private SharedPreferences lastAccessTime = null;

	ListView hot_list = null;
	HotAdapter hotAdapter = null;

	private String Name, Id;

	private String Spell;

	GetRequestAndAccessUtils getRequestAndAccessUtils = null;

	/**
	 * Runs on the main thread, so the worker threads in this class post here instead of touching
	 * views themselves.
	 */
	Handler childHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case GET_HOTGAME_SUC:
				hotGameHandler = (HotforGameHandler) msg.obj;
				if (hotGameHandler != null) {

					hotlist = hotGameHandler.hotlist;
					if (hotlist != null) {

						// Merge rule: a non-empty cache gets the new batch appended, while a null
						// or empty cache is replaced by the batch itself. The adapter then always
						// shows the whole cache, not just the new batch.
						if (ActivityManagerTool.getInstance().gameHotInfos != null
								&& ActivityManagerTool.getInstance().gameHotInfos.size() > 0) {
							ActivityManagerTool.getInstance().gameHotInfos.addAll(hotGameHandler.hotlist);
						} else {
							ActivityManagerTool.getInstance().gameHotInfos = hotGameHandler.hotlist;
						}

						hotlist = ActivityManagerTool.getInstance().gameHotInfos;
						hotAdapter = new HotAdapter(hotlist, ProductKeyWordSeacherActivity.this);
						hot_list.setAdapter(hotAdapter);
						hotAdapter.notifyDataSetChanged();
						sousou_et.addTextChangedListener(mTextWatcher);
						// Persisting runs on its own thread, so the list is already shown before
						// the database writes finish.
						saveHotGame(hotlist);
					} else {
						Toast.makeText(ProductKeyWordSeacherActivity.this, "获取失败！", 2000).show();
					}

				}
				break;

			case GET_HOTGAME_FAIL:
				// Only code "42" produces a toast; an empty code and "63" are handled by doing
				// nothing.
				String code = (String) msg.obj;
				if (TextUtils.isEmpty(code)) {

				} else if ("63".equals(code)) {

				} else if ("42".equals(code)) {
					Toast.makeText(ProductKeyWordSeacherActivity.this, "网络超时！", 2000).show();
				}
				break;

			case GET_ERROR:
				Toast.makeText(ProductKeyWordSeacherActivity.this, "获取失败！", 2000).show();
				break;

			case 888:
				// Reached after the worker thread in initview has tried to load json.txt; if that
				// load failed the cache may still be null, which case 444 reports with a toast.
				hotlist = ActivityManagerTool.getInstance().gameHotInfos;
				childHandler.sendEmptyMessage(444);
				break;

			case 444:
				// Shared by both loading paths; a null or empty list leaves the previous adapter
				// in place and shows the failure toast.
				if (hotlist != null && hotlist.size() > 0) {
					ActivityManagerTool.getInstance().gameHotInfos = hotlist;
					hotAdapter = new HotAdapter(hotlist, ProductKeyWordSeacherActivity.this);
					hot_list.setAdapter(hotAdapter);
					hotAdapter.notifyDataSetChanged();
					sousou_et.addTextChangedListener(mTextWatcher);
				} else {
					Toast.makeText(ProductKeyWordSeacherActivity.this, "获取失败", 2000).show();
				}
				break;

			// 隐藏HotList
			case 2:
				// Sent by afterTextChanged when the search box becomes empty, so clearing the text
				// hides the suggestions.
				hot_list.setVisibility(View.GONE);
				break;
			// 第二次获取网络数据
			case 999:
				// The helper is rebuilt with childHandler before getUpdateHotGame uses it.
				SearchUtils = new SearchGameLogicUtils(childHandler);
				getUpdateHotGame();
				break;

			default:
				break;
			}
		};
	};
	// TextWatch
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Any non-empty text, even a single space, starts a filter pass; the empty case is
			// left to afterTextChanged.
			String str = s.toString();

			if (str.length() > 0) {
				DealWithAutoComplete(hotlist, str);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the box again rather than using the Editable argument; both hold the same text
			// at this point.
			String key = sousou_et.getText().toString();
			if (TextUtils.isEmpty(key)) {
				childHandler.sendEmptyMessage(2);
			}
		}
	};
	List<GameHotInfo> mFilterArrayList = null;
	NameFilter nameFilter = null;

	private long inTime = 0, outTime = 0;

	private long usedTime = 0;

	GALogicUtils gaUtils = null;

	/**
	 * Separate from utils, although both are built with the same handler; only this one is used
	 * for the follow-up hot-game request.
	 */
	private SearchGameLogicUtils SearchUtils = null;

	/**
	 * Sent as "tv_typeid" with every launch of ProductListActivity; nothing in this class changes
	 * it from "0".
	 */
	private String typeid = "0";

	/**
	 * Saves the list the caller passes in, on a new thread. It first records the current time
	 * under "allgame" in the "lastaccesstime" preferences. On a first run (is_first empty) it sets
	 * the "is_frist" flag and saves every item stamped with that time; otherwise it saves only
	 * items whose GameId is not found in the database.
	 */
	private void saveHotGame(final List<GameHotInfo> hotlist) {
		new Thread() {
			public void run() {

				// One timestamp is shared by the preference and every item saved in this pass, for
				// example "2000-01-31 13:05:09" written to all of them.
				curTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				lastAccessTime.edit().putString("allgame", curTime).commit();

				if (TextUtils.isEmpty(is_first)) {
					ActivityManagerTool.getInstance().firstPrefs.edit().putString("is_frist", "1").commit();
					for (int i = 0; i < hotlist.size(); i++) {
						hotlist.get(i).setGetTime(curTime);
						HotGameDb.save2(ProductKeyWordSeacherActivity.this, hotlist.get(i));
					}
				} else {

					for (int i = 0; i < hotlist.size(); i++) {
						GameHotInfo temp = hotlist.get(i);
						GameHotInfo me = (GameHotInfo) HotGameDb.findById2(ProductKeyWordSeacherActivity.this,
								temp.GameId, GameHotInfo.class);

						// 如果temp为新数据
						if (me == null) {
							temp.setGetTime(curTime);
							HotGameDb.save2(ProductKeyWordSeacherActivity.this, temp);
						}
					}
				}
			}
		}.start();

	}

	/**
	 * The filter is built once, around the list passed on the first call; a later reassignment of
	 * hotlist does not change the list it searches. Results come back asynchronously through
	 * NameFilter.publishResults.
	 */
	private void DealWithAutoComplete(List<GameHotInfo> hotlist, String str) {
		mFilterArrayList = new ArrayList<GameHotInfo>();
		if (nameFilter == null) {
			nameFilter = new NameFilter(hotlist);
		}
		nameFilter.filter(str);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getInstance().addActivity(this);
		// All three helpers report to childHandler, so their results come back through the message
		// switch above.
		gaUtils = new GALogicUtils(this, childHandler);
		SearchUtils = new SearchGameLogicUtils(childHandler);
		setContentView(R.layout.activity_keyword_seacher);

		utils = new SearchGameLogicUtils(childHandler);
		lastAccessTime = getSharedPreferences("lastaccesstime", Context.MODE_PRIVATE);

		// Must be read before initview, because initview can trigger saveHotGame through message
		// 444's path and GET_HOTGAME_SUC.
		is_first = ActivityManagerTool.getInstance().firstPrefs.getString("is_frist", "");
		initview();

	}

	private void initview() {
		sousou_et = (EditText) findViewById(R.id.sousou_et);

		cancle_layout = (RelativeLayout) findViewById(R.id.cancle_layout);
		history_list = (ListView) findViewById(R.id.history_list);
		cancle_layout.setOnClickListener(this);
		no_tv = (TextView) findViewById(R.id.no_tv);
		// 清空历史
		clear_tv = (TextView) findViewById(R.id.clear_tv);
		clear_tv.setOnClickListener(this);

		// 推荐

		hot_list = (ListView) findViewById(R.id.hot_list);
		// Picking a hot game fills the box and hides the list and keyboard. It launches the
		// product list, records the pick as history and closes this screen.
		hot_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GameHotInfo bean = (GameHotInfo) hot_list.getItemAtPosition(position);
				if (bean != null) {
					// Id and Spell stay set after this, so a later keyboard search reuses them
					// even if the typed text no longer matches this game.
					Id = bean.GameId;
					Spell = bean.Spell;
					sousou_et.setText(bean.Name);
					hot_list.setVisibility(View.GONE);
					String key = sousou_et.getText().toString();

					sousou_et.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(sousou_et.getWindowToken(), 0);
					// 将光标放置到最后面输入
					CharSequence text = sousou_et.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}

					info = new GameHotHistoryInfo(Id, key,Spell);
					// 跳转商品列表页面
					Intent intent = new Intent(ProductKeyWordSeacherActivity.this, ProductListActivity.class);
					intent.putExtra("tvgameid", Id);
					intent.putExtra("gamename", key);
					intent.putExtra("tv_typeid", typeid);
					startActivity(intent);
					// With history already started, a new row is written only when no stored row
					// has the same Name; matching is exact and case-sensitive.
					if (historySaved) {
						boolean flag = false;
						if (key != null && list != null) {
							for (int i = 0; i < list.size(); i++) {
								if (key.equals(((GameHotHistoryInfo) list.get(i)).Name)) {
									flag = true;
									break;
								}
							}
							if (!flag) {
								HotGameDb.save2(ProductKeyWordSeacherActivity.this, info);
							}
						}

					} else {
						ActivityManagerTool.getInstance().keyWordPrefs.edit().putBoolean("is_add", true).commit();
						// When the history database is not present yet, it is copied in and any
						// rows it holds are deleted, so the first saved pick starts an empty
						// history.
						if (!PhoneInfoUtils.checkDataBase(PhoneInfoUtils.dbName3)) {
							PhoneInfoUtils.copyDataBase(ProductKeyWordSeacherActivity.this, PhoneInfoUtils.dbName3);

							list = HotGameDb.findAllByWhere2(ProductKeyWordSeacherActivity.this,
									GameHotHistoryInfo.class, "_id", "_id desc");
							for (int i = 0; i < list.size(); i++) {
								GameHotHistoryInfo bens = (GameHotHistoryInfo) list.get(i);
								HotGameDb.delete2(ProductKeyWordSeacherActivity.this, bens);
							}
						}

						HotGameDb.save2(ProductKeyWordSeacherActivity.this, info);
					}
					finish();

				}
			}
		});

		// A null cache means nothing has been loaded in this process yet, so the list is read from
		// json.txt off the main thread. Message 888 is sent even after an IOException so the UI
		// still reaches the empty-list toast.
		if (ActivityManagerTool.getInstance().gameHotInfos == null) {

			new Thread() {
				public void run() {
					super.run();
					try {
						ActivityManagerTool.getInstance().gameHotInfos = FileUtils.getJsonString(FileUtils.readTextFile("json.txt"));
						// The removal works in place on the cached list object, so the shared
						// cache itself loses its duplicates.
						removeListDuplicateObject(ActivityManagerTool.getInstance().gameHotInfos);
					} catch (IOException e) {
						e.printStackTrace();
					}
					childHandler.sendEmptyMessage(888);
				}
			}.start();

		} else {
			hotlist = ActivityManagerTool.getInstance().gameHotInfos;
			// Same in-place removal on the shared cache before binding it through message 444.
			hotlist = removeListDuplicateObject(hotlist);
			childHandler.sendEmptyMessage(444);
		}

		historySaved = ActivityManagerTool.getInstance().keyWordPrefs.getBoolean("is_add", false);
		if (historySaved) {
			// Same database preparation as in the hot-list click: a freshly copied history
			// database is emptied before the rows are read.
			if (!PhoneInfoUtils.checkDataBase(PhoneInfoUtils.dbName3)) {
				PhoneInfoUtils.copyDataBase(ProductKeyWordSeacherActivity.this, PhoneInfoUtils.dbName3);
				list = HotGameDb.findAllByWhere2(ProductKeyWordSeacherActivity.this, GameHotHistoryInfo.class, "_id",
						"_id desc");
				for (int x = 0; x < list.size(); x++) {
					GameHotHistoryInfo bens = (GameHotHistoryInfo) list.get(x);
					HotGameDb.delete2(ProductKeyWordSeacherActivity.this, bens);
				}
			}
			// 历史项

			list = HotGameDb.findAllByWhere2(ProductKeyWordSeacherActivity.this, GameHotHistoryInfo.class, "_id",
					"_id desc");
			if (list != null && list.size() > 0) {

				myAdapter = new MyAdapter(list, ProductKeyWordSeacherActivity.this);
				history_list.setAdapter(myAdapter);
				// The list is sized to fit all its rows, so every history entry shows at once.
				setListViewHeightBasedOnChildren(history_list);
				myAdapter.notifyDataSetChanged();
				no_tv.setVisibility(View.GONE);
				clear_tv.setVisibility(View.VISIBLE);

			} else {
				no_tv.setVisibility(View.VISIBLE);
				clear_tv.setVisibility(View.GONE);
			}
		} else {
			no_tv.setVisibility(View.VISIBLE);
			clear_tv.setVisibility(View.GONE);
		}
		// Only the keyboard's search action is handled; blank or whitespace-only text gets a
		// prompt toast instead of a search.
		sousou_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String key = sousou_et.getText().toString();
					if (!TextUtils.isEmpty(key.trim())) {
						sousou_et.clearFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(sousou_et.getWindowToken(), 0);
						// Id and Spell come from the last hot-list pick, or are null if none was
						// made, so free-typed searches may go out with a null "tvgameid".
						info = new GameHotHistoryInfo(Id, key, Spell);
						// 跳转商品列表页面
						Intent intent = new Intent(ProductKeyWordSeacherActivity.this, ProductListActivity.class);
						intent.putExtra("tvgameid", Id);
						intent.putExtra("gamename", key);
						intent.putExtra("tv_typeid", typeid);
						startActivity(intent);
						if (historySaved) {
							boolean flag = false;
							if (key != null) {
								for (int i = 0; i < list.size(); i++) {
									if (key.equals(((GameHotHistoryInfo) list.get(i)).Name)) {
										flag = true;
										break;
									}
								}
								if (!flag) {
									HotGameDb.save2(ProductKeyWordSeacherActivity.this, info);
								}
							}

						} else {
							ActivityManagerTool.getInstance().keyWordPrefs.edit().putBoolean("is_add", true).commit();
							HotGameDb.save2(ProductKeyWordSeacherActivity.this, info);
						}
						finish();

					} else {
						Toast.makeText(ProductKeyWordSeacherActivity.this, "请输入搜索关键字！", 2000).show();
					}
				}
				// Returning false lets the editor's default handling of the action run as well.
				return false;
			}
		});
		// 历史列表

		history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A history pick reuses its stored id and name and does not write another history
				// row.
				GameHotHistoryInfo histroy_bean = (GameHotHistoryInfo) history_list.getItemAtPosition(position);
				if (histroy_bean != null) {
					Intent intent = new Intent(ProductKeyWordSeacherActivity.this, ProductListActivity.class);
					intent.putExtra("tvgameid", histroy_bean.GameId);
					intent.putExtra("gamename", histroy_bean.Name);
					intent.putExtra("tv_typeid", typeid);
					startActivity(intent);
					finish();
				}
			}
		});

	}

	@Override
	public void initPages() {
	}

	@Override
	public void onClickListener(View v) {
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.cancle_layout:
			closeInput();
			finish();
			break;
		// 清空历史记录
		case R.id.clear_tv:
			boolean result = false;
			// Each stored row is deleted in turn; result only reflects the last delete, and it
			// decides whether the list is reloaded and rebound.
			for (int i = 0; i < list.size(); i++) {
				result = HotGameDb.delete2(ProductKeyWordSeacherActivity.this, (GameHotHistoryInfo) list.get(i));
			}
			if (result) {
				list = HotGameDb.findAll2(ProductKeyWordSeacherActivity.this, GameHotHistoryInfo.class);
				myAdapter = new MyAdapter(list, ProductKeyWordSeacherActivity.this);
				history_list.setAdapter(myAdapter);
				setListViewHeightBasedOnChildren(history_list);
				myAdapter.notifyDataSetChanged();
			}
			// The empty-history text is shown whether or not the deletes reported success.
			no_tv.setVisibility(View.VISIBLE);
			clear_tv.setVisibility(View.GONE);
			break;

		}
	}

	private void closeInput() {
		sousou_et.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(sousou_et.getWindowToken(), 0);
	}

	/**
	 * ListView 计算高常用方法
	 * 
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// Sums the measured height of every row plus the dividers between them and sets that as
		// the ListView height. For example, three 40px rows with a 1px divider give 120 + 1 × 2 =
		// 122px.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// Passing 0 for both measure specs means unspecified, so each row reports the size it
			// wants.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	// 历史纪录
	class MyAdapter extends BaseAdapter {
		/**
		 * Adapter over history rows. It shows each entry's Name in the item_seacher_list row
		 * layout and reuses rows through the ViewHolder stored as the view tag.
		 */
		private List<GameHotHistoryInfo> lists = null;// 声明一个list对象
		private Context context = null;// 声明上下文对象
		private LayoutInflater Inflater = null;// 声明 LayoutInflater对象
		ViewHolder hodler = null;// 声明ViewHolder

		// 自定义适配器的构造方法
		public MyAdapter(List<GameHotHistoryInfo> mlist, Context mContext) {
			lists = mlist;
			context = mContext;
			Inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return lists != null ? lists.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {

				// 加载实例化设置布局组件
				convertView = Inflater.inflate(R.layout.item_seacher_list, null);
				hodler = new ViewHolder();
				hodler.game_tv = (TextView) convertView.findViewById(R.id.game_tv);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHolder) convertView.getTag();
			}
			GameHotHistoryInfo game_info = lists.get(position);
			if (game_info != null) {
				hodler.game_tv.setText(game_info.Name);
			}
			return convertView;
		}

		class ViewHolder {
			TextView game_tv;
		}
	}

	// 热门游戏
	class HotAdapter extends BaseAdapter {
		private List<GameHotInfo> lists = null;// 声明一个list对象
		private Context context = null;// 声明上下文对象
		private LayoutInflater Inflater = null;// 声明 LayoutInflater对象
		ViewHolder hodler = null;// 声明ViewHolder

		// 自定义适配器的构造方法
		public HotAdapter(List<GameHotInfo> mlist, Context mContext) {
			lists = mlist;
			context = mContext;
			Inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return lists != null ? lists.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {

				// 加载实例化设置布局组件
				convertView = Inflater.inflate(R.layout.item_seacher_list, null);
				hodler = new ViewHolder();
				hodler.game_tv = (TextView) convertView.findViewById(R.id.game_tv);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHolder) convertView.getTag();
			}
			GameHotInfo game_info = lists.get(position);
			if (game_info != null) {
				hodler.game_tv.setText(game_info.Name);
			}
			return convertView;
		}

		class ViewHolder {
			TextView game_tv;
		}
	}

	/**
	 * The Filter base class runs performFiltering on a worker thread and publishResults on the
	 * main thread, so only the latter touches views.
	 */
	class NameFilter extends Filter {
		private List<GameHotInfo> lists = null;

		public NameFilter(List<GameHotInfo> lists) {
			this.lists = lists;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults mResults = new FilterResults();
			List<GameHotInfo> matches = new ArrayList<GameHotInfo>();

			/**
			 * pre-filter
			 */

			for (Iterator<GameHotInfo> iter = lists.iterator(); iter.hasNext();) {
				GameHotInfo bean = iter.next();
				// Plain substring test on the name: it is case-sensitive and does no pinyin
				// matching, so typing "ab" matches a name "xaby" but not "ABC".
				if (bean.getName().contains(constraint)) {
					matches.add(bean);
				}
			}
			mResults.values = matches;
			return mResults;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			/**
			 * auto-complete(search)
			 */

			mFilterArrayList = (List<GameHotInfo>) results.values;
			// Every non-null result, even an empty one, replaces the hot-list adapter and makes
			// the list visible.
			if (mFilterArrayList != null) {
				hotAdapter = new HotAdapter(mFilterArrayList, ProductKeyWordSeacherActivity.this);
				hot_list.setAdapter(hotAdapter);
				hotAdapter.notifyDataSetChanged();
				hot_list.setVisibility(View.VISIBLE);
			}
		}

	}

	/*
	 * 此方法移除List中重复的对象
	 */
	private static List<GameHotInfo> removeListDuplicateObject(List<GameHotInfo> list) {
		Set<GameHotInfo> set = new HashSet<GameHotInfo>();
		set.addAll(list);
		list.removeAll(list);
		list.addAll(set);
		return list;
	}

	// 第二次加载更多
	private void getUpdateHotGame() {

		// Saved hot games are read newest first by GetTime; the newest entry's getTime is passed
		// to getHotGame2, and nothing is requested when the table is empty.
		List data = HotGameDb.findAllByWhere2(this, GameHotInfo.class, "GetTime", "GetTime desc");
		GameHotInfo hotInfo = null;

		if (data != null && data.size() > 0) {
			hotInfo = (GameHotInfo) data.get(0);
			if (hotInfo != null) {
				SearchUtils.getHotGame2(hotInfo.getTime);
			}
		}

	}

	@Override
	public void getAccessSucCallback() {

	}

	/**
	 * Method: Activity自建统计时间
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reset on every resume, so the time sent in onDestroy covers only the period since the
		// last resume.
		inTime = System.currentTimeMillis();
		com.umeng.a.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeInput();
		outTime = System.currentTimeMillis();
		// Whole minutes with integer division: 150000 ms becomes 150 s, then 2 min; anything under
		// 60 s reports 0.
		usedTime = (outTime - inTime) / 1000 / 60;
		// Sent with the text left in the search box, which may be empty.
		gaUtils.userbehaviorstat("搜索关键字：" + sousou_et.getText().toString(), String.valueOf(usedTime), "");
		// 移除activty
		ActivityManagerTool.getInstance().removeActivity(this);
	}

}
