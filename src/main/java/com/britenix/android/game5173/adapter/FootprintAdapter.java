/*
 * Binds a list of Footprint records to list rows and picks one of two row layouts for each item
 * from its isdetail string. The value "true" gets a product row with name, prices, region, type
 * label and sign icons. The value "false" gets a game row with name, area/server/camp path and a
 * type icon. getView checks the recycled view's id against the id expected for the branch, so a
 * row built for the other layout is replaced. The ViewHolder stored as the view's tag caches the
 * child lookups.
 */
package com.britenix.android.game5173.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britenix.android.game5173.R;
import com.britenix.android.game5173.model.Footprint;

import java.util.List;

public final class FootprintAdapter extends BaseAdapter {
	private Context context;

	/**
	 * Stored as passed in, and getCount, getItem and getView index it directly, so it must be
	 * non-null when the list asks for rows.
	 */
	private List<Footprint> footprints;
	private LayoutInflater inflater;

	public FootprintAdapter(Context context,
			List<Footprint> footprints) {
		this.context = context;

		this.footprints = footprints;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public final int getCount() {
		return this.footprints.size();
	}

	@Override
	public final Object getItem(final int position) {
		return this.footprints.get(position);
	}

	@Override
	public final long getItemId(final int position) {
		// The position doubles as the id, so an id stays tied to an item only while the list order
		// does not change.
		return position;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The comparison is case sensitive. An isdetail value other than "true" or "false" reaches
		// the final return, which hands back convertView as it was received.
		if (this.footprints.get(position).getIsdetail().equals("true")) {
			// A recycled view is reused only when its id is footprintitem. Any other view, such as
			// one built by the game-row branch, is dropped and a fresh row is inflated.
			if (convertView == null || convertView.getId() != R.id.footprintitem) {
				holder = new ViewHolder();

				// Passing the parent with attachToRoot false applies the parent's layout params
				// without adding the row, because the list adds the returned view itself.
				convertView = this.inflater.inflate(R.layout.item_footprint, parent, false);
				holder.priceBig = (TextView) convertView.findViewById(R.id.pro_pricebig);
				holder.priceSimple = (TextView) convertView.findViewById(R.id.pro_pricesimple);
				holder.areaServer = (TextView) convertView.findViewById(R.id.pro_area_server);
				holder.collectPrice = (TextView) convertView.findViewById(R.id.collect_price);
				holder.proType = (TextView) convertView.findViewById(R.id.pro_type);
				holder.noNeedView = convertView.findViewById(R.id.noneed);
				holder.iconDan = (ImageView) convertView.findViewById(R.id.icon_dan);
				holder.iconBao = (ImageView) convertView.findViewById(R.id.icon_bao);
				holder.iconZhe = (ImageView) convertView.findViewById(R.id.icon_zhe);
				holder.iconPei = (ImageView) convertView.findViewById(R.id.icon_pei);
				holder.iconJi = (ImageView) convertView.findViewById(R.id.icon_ji);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.priceBig.setText(this.footprints.get(position).getName());
			String realitemprice = "详情的单价单价单价单价单价单价！！！！"
					+ this.footprints.get(position).getRealitemprice();
			// A null or empty real price hides noNeedView and leaves priceSimple unset. A
			// non-empty price fills priceSimple and shows noNeedView.
			if (this.footprints.get(position).getRealitemprice() == null
					|| this.footprints.get(position).getRealitemprice().equals("")) {

				holder.noNeedView.setVisibility(View.GONE);

			} else {
				holder.priceSimple.setText(this.footprints.get(position).getRealitemprice());
				holder.noNeedView.setVisibility(View.VISIBLE);

			}

			holder.collectPrice.setText(this.footprints.get(position).getPrice());
			holder.areaServer.setText(this.footprints.get(position).getAreaNameServerCamp());

			// Type codes map to fixed labels. Code "0" also hides noNeedView even when the price
			// step above made it visible, so this check has to run after that step. A null type or
			// an unlisted code leaves proType untouched.
			String typeid = this.footprints.get(position).getBasictypeid();
			if (typeid != null) {
				if (typeid.equals("0")) {
					holder.proType.setText("装备");
					holder.noNeedView.setVisibility(View.GONE);
				}
				if (typeid.equals("1")) {
					holder.proType.setText("游戏币");
				}
				if (typeid.equals("2")) {
					holder.proType.setText("ID交易");
				}
				if (typeid.equals("3")) {
					holder.proType.setText("升级");
				}
				if (typeid.equals("5")) {
					holder.proType.setText("点卡");
				}
				if (typeid.equals("10")) {
					holder.proType.setText("其他");
				}

			}

			// The reset is needed because a recycled row keeps the icon visibility left by the
			// item it showed before.
			holder.iconJi.setVisibility(View.GONE);
			holder.iconDan.setVisibility(View.GONE);
			holder.iconPei.setVisibility(View.GONE);
			holder.iconBao.setVisibility(View.GONE);
			// For example, a sign list "2;9" splits into "2" and "9", which turns on iconJi and
			// iconPei and leaves iconDan and iconBao hidden.
			if (this.footprints.get(position).getSignList() != null) {
				String sign = this.footprints.get(position).getSignList();

				// the sign list is a ";"-separated list of sign codes, each shown as an icon
				String[] signs = sign.split(";");
				// Codes "8" and "9" both show iconPei, and unlisted codes show nothing. Icons are
				// hidden above first, then made visible here.
				for (int i = 0; i < signs.length; i++) {
					if (signs[i].equals("2")) {
						holder.iconJi.setVisibility(View.VISIBLE);
					}
					if (signs[i].equals("3")) {
						holder.iconDan.setVisibility(View.VISIBLE);
					}

					if (signs[i].equals("8") || signs[i].equals("9")) {
						holder.iconPei.setVisibility(View.VISIBLE);
					}
					if (signs[i].equals("10")) {
						holder.iconBao.setVisibility(View.VISIBLE);
					}
				}
			}
			return convertView;
		} else if (this.footprints.get(position).getIsdetail().equals("false")) {
			// The game row fills only priceBig, areaServer and iconDan. Here iconDan holds the
			// layout's type image.
			if (convertView == null || convertView.getId() != R.id.collectgame) {

				holder = new ViewHolder();

				convertView = this.inflater.inflate(R.layout.item_collectgame, parent, false);

				holder.priceBig = (TextView) convertView.findViewById(R.id.pro_priceBig);
				holder.areaServer = (TextView) convertView.findViewById(R.id.areaserver);
				holder.iconDan = (ImageView) convertView.findViewById(R.id.type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.priceBig.setText(this.footprints.get(position).getGameName());
			// The region text grows one level at a time, and each level needs the one before it.
			// Area "A", server "S" and camp "C" give "A/S/C". An empty server also drops the camp,
			// giving "A". With no area name a fixed all-regions label is shown instead.
			if (!TextUtils.isEmpty(this.footprints.get(position).getAreaname())) {
				holder.areaServer.setText(this.footprints.get(position).getAreaname());
				if (!TextUtils.isEmpty(this.footprints.get(position).getServername())) {
					holder.areaServer.setText(this.footprints.get(position).getAreaname() + "/"
							+ this.footprints.get(position).getServername());
					if (!TextUtils.isEmpty(this.footprints.get(position).getCampname())) {
						holder.areaServer.setText(this.footprints.get(position).getAreaname() + "/"
								+ this.footprints.get(position).getServername() + "/"
								+ this.footprints.get(position).getCampname());
					}
				}

			} else {
				holder.areaServer.setText("全区/全服");

			}
			// Both icons need a non-null basictypeid and a non-empty cateid: type "1" shows the
			// coin icon and type "0" the equipment icon.
			holder.iconDan.setBackgroundResource(0);
			if (this.footprints.get(position).getBasictypeid() != null) {
				if (!TextUtils.isEmpty(this.footprints.get(position).getCateid())) {
					if (this.footprints.get(position).getBasictypeid().equals("1")) {
						holder.iconDan.setBackgroundResource(R.drawable.jinbi);
					}

				}
				if (!TextUtils.isEmpty(this.footprints.get(position).getCateid())) {
					if (this.footprints.get(position).getBasictypeid().equals("0")) {
						holder.iconDan.setBackgroundResource(R.drawable.zhuangbei);
					}

				}
			}
			return convertView;
		}
		return convertView;

	}

	/**
	 * One holder class serves both layouts. Each branch fills only the fields its layout has, so
	 * the fields the other layout uses stay null.
	 */
	final class ViewHolder {
		private TextView priceBig;
		private TextView priceSimple;
		private TextView areaServer;
		private TextView collectPrice;
		private TextView proType;
		private View noNeedView;
		private ImageView iconDan;
		private ImageView iconJi;
		private ImageView iconBao;
		private ImageView iconZhe;
		private ImageView iconPei;

	}
}
