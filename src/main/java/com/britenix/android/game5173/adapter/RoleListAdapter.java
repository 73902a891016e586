/*
 * Shows a list of roles, wrapping each row in a SlidingDeleteSlideView that holds the inflated
 * item_role_list content and reports slides to the shared slide callback. On each bind, getView
 * stores the wrapper in the role's slideView field and calls reset on it, so the role points at
 * the row now showing it. A click on the row's holder group passes the wrapper and the position to
 * the delete listener.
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

import com.android.library.handler.SelectRoleHandler;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.view.SlidingDeleteSlideView;

import java.util.List;

public final class RoleListAdapter extends BaseAdapter {
	private Context context = null;

	private LayoutInflater inflater = null;

	List<SelectRoleHandler.Role> roles = null;
	private SlidingDeleteSlideView.SlideCallback slideListener;
	private OnDeleteListener deleteListener;

	public RoleListAdapter(Context context, List<SelectRoleHandler.Role> roles,
			SlidingDeleteSlideView.SlideCallback slideListener, OnDeleteListener deleteListener) {

		this.context = context;
		this.inflater = LayoutInflater.from(this.context);

		this.roles = roles;
		this.slideListener = slideListener;
		this.deleteListener = deleteListener;
	}

	@Override
	public final int getCount() {
		// A null list gives zero rows, so no positions are requested from getItem or getView.
		return this.roles != null ? this.roles.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return this.roles.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(final int position, final View convertView, ViewGroup parent) {
		View view;
		RoleHolder roleHolder;

		// The cast relies on every recycled view being a wrapper that this method returned.
		SlidingDeleteSlideView holder = (SlidingDeleteSlideView) convertView;

		if (holder == null) {
			// Inflated without a parent because the content goes into the wrapper through
			// setContentView, not directly into the list.
			view = this.inflater.inflate(R.layout.item_role_list, null);

			holder = new SlidingDeleteSlideView(this.context);
			holder.setContentView(view);

			// Built after setContentView, so its lookups run against the wrapper that now holds
			// the content.
			roleHolder = new RoleHolder(holder);

			holder.setOnSlideListener(this.slideListener);

			holder.setTag(roleHolder);

		} else {
			roleHolder = (RoleHolder) holder.getTag();
		}

		SelectRoleHandler.Role r = this.roles.get(position);

		if (r != null) {

			// reset runs on every bind, whether the wrapper is new or recycled. A role that
			// earlier used a recycled wrapper still holds a reference to it.
			r.slideView = holder;
			r.slideView.reset();

			roleHolder.accountText.setText(r.Rolesname);

			// Joins the non-empty parts with "/". With an empty game name the text starts with the
			// separator: area "A" and server "S" give "/A/S".
			StringBuffer b = new StringBuffer();

			if (!TextUtils.isEmpty(r.Gamename)) {
				b.append(r.Gamename);
			}
			if (!TextUtils.isEmpty(r.Areaname)) {
				b.append("/").append(r.Areaname);
			}
			if (!TextUtils.isEmpty(r.Servername)) {
				b.append("/").append(r.Servername);
			}
			String info = b.toString();
			if (info != null) {
				roleHolder.serverAreaText.setText(info);
			}
			final SlidingDeleteSlideView rowView = holder;
			// A new listener is set on each bind, so the captured position and wrapper match the
			// role now shown in this row.
			roleHolder.holder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the wrapper returned below.
					RoleListAdapter.this.deleteListener.onDelete(rowView, position);

				}
			});
		}

		return holder;
	}

	/**
	 * Caches the row's child views. It is created once per new wrapper and kept as that wrapper's
	 * tag.
	 */
	private static final class RoleHolder {

		public TextView accountText;
		public TextView serverAreaText;
		public ImageView radioButton;
		public ViewGroup holder;

		RoleHolder(View view) {
			this.accountText = (TextView) view.findViewById(R.id.accout_tv);
			this.serverAreaText = (TextView) view.findViewById(R.id.server_area_tv);
			this.radioButton = (ImageView) view.findViewById(R.id.rg_btn);
			this.holder = (ViewGroup) view.findViewById(R.id.holder);

		}
	}

	public interface OnDeleteListener {

		/**
		 * getView passes the list position as rid, along with the row wrapper.
		 */
		public void onDelete(View view, int rid);
	}
}
