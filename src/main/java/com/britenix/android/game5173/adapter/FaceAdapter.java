/*
 * Lists face entries as plain text: each item's toString goes into the face_tv TextView of an
 * item_face row. A FaceHolder is kept as the row's tag, so recycled rows skip the view lookup.
 */
package com.britenix.android.game5173.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britenix.android.game5173.R;

import java.util.List;

/**
 * 类名称：FaceAdapter
 * 类描述：面部表情的适配器
 */
public final class FaceAdapter extends BaseAdapter {

	private Activity activity = null;

	/**
	 * Untyped list; any object works, since only toString is used.
	 */
	private List items = null;

	private LayoutInflater inflater = null;
	
	final class FaceHolder {
        TextView textView;
    }

	public FaceAdapter(List items, Activity activity) {
		this.activity = activity;
		this.items = items;
		this.inflater = LayoutInflater.from(this.activity);
	}

	@Override
	public final int getCount() {
		// A size is never negative, so this is just the size, and 0 for an empty list.
		return items.size() > 0 ? items.size() : 0;
	}

	@Override
	public final Object getItem(final int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		FaceHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new FaceHolder();
			convertView = this.inflater.inflate(R.layout.item_face, null);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.face_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FaceHolder) convertView.getTag();
		}
		// A null item skips setText, so a recycled row keeps the text it showed before.
		if (items.get(position)!=null) {
			viewHolder.textView.setText(items.get(position).toString());
		}
		return convertView;
	}
}
