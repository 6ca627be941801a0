/*
 * Shows a user's comments in my_comment_item rows: the book name placed into the bookname string
 * resource, the date and the content. Child views are cached in a ViewHolder stored as the row's
 * tag and are reused when the list recycles a row.
 */
package com.tortaro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortaro.R;
import com.tortaro.entities.AppCommentDetail;

public class MyCommentAdapter extends AbstractListAdapter<AppCommentDetail> {

	public MyCommentAdapter(Context context) {
		super(context);
	}

	@SuppressLint({ "InflateParams", "NewApi", "InlinedApi" })
	@Override
	protected View createOrUpdateView(int position, View convertView,
			ViewGroup parent, AppCommentDetail obj) {
		ViewHolder holder;
		// Only a new row is inflated and looked up; recycled rows take their holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.my_comment_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.bookName);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.dashedLine = convertView.findViewById(R.id.dashedLine);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The bookname resource is used as a format string with the book name as its argument.
		holder.name.setText(String.format(context.getString(R.string.bookname),obj.bookName));
		holder.time.setText(obj.date);
		holder.content.setText(obj.content);
		
		// Puts the separator view on a software layer on every bind; LAYER_TYPE_SOFTWARE needs API
		// 11, which the NewApi and InlinedApi suppressions cover.
		holder.dashedLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		return convertView;
	}
	
	class ViewHolder {
		TextView name;
		TextView time;
		TextView content;
		View dashedLine;
	}
}
