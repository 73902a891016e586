/*
 * Backs a list of collected products, wrapping every row in a SlidingDeleteSlideView so it can be
 * swiped. Each item's CategroyId picks the row: 4 uses the item_footprint layout with title, area,
 * price, type and marker icons, and any other value uses item_collectgame, filled with coin info
 * for 1 and equipment info for 3. When a row is built, the slide callback is attached, the item's
 * slideView field is pointed at the new row and reset, and a click on the row's holder view
 * reports the position to OnItemDeleteListener.
 */
package com.britenix.android.game5173.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.handler.CollectProductHandler.CollectlistPro;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.model.CollectCoinInfo;
import com.britenix.android.game5173.model.CollectEquDetailInfo;
import com.britenix.android.game5173.model.CollectEquInfo;
import com.britenix.android.game5173.view.SlidingDeleteSlideView;

import java.util.List;

/**
 * 类名称：CollectListAdapter
 * 类描述：收藏款适配器
 */
public final class CollectListAdapter extends BaseAdapter {

	/**
	 * Passed to every SlidingDeleteSlideView this adapter builds.
	 */
	private SlidingDeleteSlideView.SlideCallback slideListener;
	private OnItemDeleteListener deleteListener;
	Context context;
	List<CollectlistPro> products;
	private LayoutInflater inflater;
	/**
	 * Hold the current row's data and are overwritten on each getView call for that category.
	 */
	CollectCoinInfo coinInfo;
	CollectEquInfo equInfo;
    CollectEquDetailInfo equDetailInfo;
	
	// 删除回调
	public static interface OnItemDeleteListener{
		/**
		 * Receives the adapter position of the row whose holder view was clicked.
		 */
		void onItemDelete(int position);
	}

	/**
	 * 收藏款内部Holder类
	 * 
	 */
	final class CollectViewHolder {
		public ViewGroup holder;
		private TextView priceView;
		// 大区/服务器
		private TextView areaServerView;
		private ImageView typeIcon;
		private TextView collectPriceView;
		private TextView typeView;
		private View noneedView;
		private ImageView danIcon;
		private ImageView baoIcon;
		private ImageView zheIcon;
		private ImageView peiIcon;
		private ImageView jiIcon;

		/**
		 * issale "1" binds the item_collectgame views and "2" binds the item_footprint views and
		 * hides the noneed (cancel collection) button; any other value leaves every field null.
		 */
		public CollectViewHolder(View view,String issale) {
			if (issale.equals("1")) {
				this.holder = (ViewGroup) view.findViewById(R.id.holder);
				this.priceView = (TextView) view.findViewById(R.id.pro_priceBig);
				this.areaServerView = (TextView) view.findViewById(R.id.areaserver);
				this.typeIcon = (ImageView) view.findViewById(R.id.type);
			} else if (issale.equals("2")) {
				this.holder = (ViewGroup) view.findViewById(R.id.holder);
				this.priceView = (TextView) view.findViewById(R.id.pro_pricebig);
				this.areaServerView = (TextView) view.findViewById(R.id.pro_area_server);
				this.collectPriceView = (TextView) view.findViewById(R.id.collect_price);
			    this.typeView = (TextView) view.findViewById(R.id.pro_type);
			    // 取消收藏按钮
			    this.noneedView = view.findViewById(R.id.noneed);
			    noneedView.setVisibility(View.GONE);
			    // 下方符号
			    this.danIcon = (ImageView) view.findViewById(R.id.icon_dan);
			    this.baoIcon = (ImageView) view.findViewById(R.id.icon_bao);
			    this.zheIcon = (ImageView) view.findViewById(R.id.icon_zhe);
			    this.peiIcon = (ImageView) view.findViewById(R.id.icon_pei);
			    this.jiIcon = (ImageView) view.findViewById(R.id.icon_ji);
			}
		}
	}

	public CollectListAdapter(Context context, List<CollectlistPro> products,SlidingDeleteSlideView.SlideCallback slideListener,OnItemDeleteListener deleteListener) {
		this.context = context;
		this.products = products;
		this.inflater = LayoutInflater.from(context);
		this.slideListener = slideListener;
		this.deleteListener = deleteListener;
	}

	@Override
	public final int getCount() {
		return products.size();
	}

	@Override
	public final Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;

	}
	
	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		SlidingDeleteSlideView slideView;
		CollectViewHolder viewHolder = null;
		// The category decides both the layout and which info object on the item is read.
		int type = this.products.get(position).CategroyId;
		
		if (type!=4) {
			// The cast comes before the null check; a null convertView casts to null and is
			// replaced below.
			slideView = (SlidingDeleteSlideView) convertView;
			// A recycled row is reused only when its id is collectgame; otherwise a new slide view
			// wrapping a fresh item_collectgame is built.
			if (convertView != null && convertView.getId() ==R.id.collectgame) {
				viewHolder = (CollectViewHolder) slideView.getTag();

			} else {
				View detailView = this.inflater.inflate(R.layout.item_collectgame, parent, false);
				slideView = new SlidingDeleteSlideView(context);
				slideView.setContentView(detailView);
				viewHolder = new CollectViewHolder(slideView,"1");
				slideView.setOnSlideListener(slideListener);
				slideView.setTag(viewHolder);
				//获得滑动对象
				CollectlistPro item = this.products.get(position);
				// A null item gets the new row back with no click listener and no data.
				if (item == null) {
					return slideView;
				}
				// The item keeps a reference to its row and the row starts reset; this runs only
				// when a row is built, not when one is reused.
				item.slideView = slideView;
				item.slideView.reset();
				// The listener is attached when the row is built and reports the position captured
				// at that moment.
				viewHolder.holder.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						deleteListener.onItemDelete(position);
					}
				});
				
			}
			//判断收藏类型：金币/装备
			if (type==1) {
				// Type 1 reads collectcoin_info and type 3 reads collectequ_info; both show the
				// game name and area/server and differ only in the jinbi or zhuangbei icon.
				coinInfo = this.products.get(position).collectcoin_info;
				viewHolder.priceView.setText(coinInfo.getGameName());
				viewHolder.areaServerView.setText(coinInfo.getAreaName()+ "/" + coinInfo.getServerName());
				// The camp is appended only when it is non-null, non-empty and not the text
				// "null": area "A", server "S", camp "C" gives "A/S/C", otherwise "A/S".
				if (coinInfo.getCampName()!=null&&!coinInfo.getCampName().equals("")&&!coinInfo.getCampName().equals("null")) {
					viewHolder.areaServerView.setText(coinInfo.getAreaName()+ "/" + coinInfo.getServerName()+ "/" + coinInfo.getCampName());
				}
				viewHolder.typeIcon.setBackgroundResource(R.drawable.jinbi);
			}
			if (type==3) {
				equInfo = this.products.get(position).collectequ_info;
				viewHolder.priceView.setText(equInfo.getGameName());
				viewHolder.areaServerView.setText(equInfo.getAreaName()+ "/" + equInfo.getServerName());
				if (equInfo.getCampName()!=null&&!equInfo.getCampName().equals("")&&!equInfo.getCampName().equals("null")) {
					viewHolder.areaServerView.setText(equInfo.getAreaName()+ "/" + equInfo.getServerName()+ "/" + equInfo.getCampName());
				}
				viewHolder.typeIcon.setBackgroundResource(R.drawable.zhuangbei);
			}
		} else {
		 	slideView = (SlidingDeleteSlideView) convertView;
			// Footprint rows are reused only when the id is footprintitem; new ones are built like
			// collect rows but with a "2" holder.
			if (convertView != null && convertView.getId() ==R.id.footprintitem) {
				viewHolder = (CollectViewHolder) slideView.getTag();

			} else {
				View detailView = this.inflater.inflate(R.layout.item_footprint, parent, false);
				slideView = new SlidingDeleteSlideView(context);
				slideView.setContentView(detailView);
				viewHolder = new CollectViewHolder(slideView,"2");
				slideView.setOnSlideListener(slideListener);
				slideView.setTag(viewHolder);
				//获得滑动对象
				CollectlistPro item = this.products.get(position);
				if (item == null) {
					return slideView;
				}
				item.slideView = slideView;
				item.slideView.reset();
				viewHolder.holder.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						deleteListener.onItemDelete(position);
					}
				});
				
			}
			if (type==4) {
				equDetailInfo = this.products.get(position).collectequdetail_info;
				viewHolder.priceView.setText(equDetailInfo.getTitle());
				viewHolder.areaServerView.setText(equDetailInfo.getAreaserver());
				viewHolder.collectPriceView.setText(equDetailInfo.getProprice());
				viewHolder.typeView.setText(equDetailInfo.getProtype());
				if (equDetailInfo.getSigh()!=null) {
					// The sigh text is a ";"-separated list of codes: "2" shows ji, "3" dan, "8"
					// or "9" pei and "10" bao, so "3;10" shows dan and bao, and other codes show
					// nothing.
					String coinIcon[] = equDetailInfo.getSigh().split(";");
					for (int i = 0; i < coinIcon.length; i++) {
						if (coinIcon[i].equals("2")) {
							viewHolder.jiIcon.setVisibility(View.VISIBLE);
						}
						if (coinIcon[i].equals("3")) {
							viewHolder.danIcon.setVisibility(View.VISIBLE);
						}
						if (coinIcon[i].equals("8")||coinIcon[i].equals("9")) {
							viewHolder.peiIcon.setVisibility(View.VISIBLE);
						}
						if (coinIcon[i].equals("10")) {
							viewHolder.baoIcon.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
		// Returns the wrapping slide view, not the inflated content.
		return slideView;

	}
}
