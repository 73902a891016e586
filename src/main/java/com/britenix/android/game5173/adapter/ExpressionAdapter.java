/*
 * Shows expression images, where each item string is a drawable resource name looked up at runtime
 * in the app's own package. Rows are inflated from item_row_expression only when no convertView is
 * given.
 */
package com.britenix.android.game5173.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.britenix.android.game5173.R;

import java.util.List;

/**
 * 类名称：ExpressionAdapter
 * 类描述：表情适配器
 */
public final class ExpressionAdapter extends ArrayAdapter<String> {
	
	public ExpressionAdapter(final Context context, final List<String> objects) {
		// The resource id 1 is never inflated, because getView is overridden and builds its own
		// rows.
		super(context, 1, objects);
	}

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(),
					R.layout.item_row_expression, null);
		}

		final ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
		final String filename = getItem(position);
		
		final Resources resources = getContext().getResources();
		final String packageName = getContext().getPackageName();
		// getIdentifier returns 0 when no drawable has that name.
		final int id = resources.getIdentifier(filename, "drawable", packageName);
		imageView.setImageResource(id);
		
		return convertView;

	}

}
