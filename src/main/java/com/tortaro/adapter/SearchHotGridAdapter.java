/*
 * Shows each KeyValue's value as a single text item from fragment_searchhot_itemtxt, caching the
 * TextView in a ViewHolder on the row.
 */
package com.tortaro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortaro.R;
import com.tortaro.entities.KeyValue;

public class SearchHotGridAdapter extends AbstractListAdapter<KeyValue> {

	public SearchHotGridAdapter(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	@Override
	protected View createOrUpdateView(int position, View convertView,
			ViewGroup parent, KeyValue obj) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.fragment_searchhot_itemtxt,
					null);
			holder.name = (TextView) convertView
					.findViewById(R.id.bTxt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the value is displayed; the key is not read here.
		holder.name.setText(obj.getValue());
		return convertView;
	}

	class ViewHolder {
		TextView name;
	}
}
