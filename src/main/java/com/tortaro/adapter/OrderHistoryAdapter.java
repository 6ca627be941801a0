/*
 * Lists purchase records in order_history_item rows, showing book name, cost, date and a type
 * label. A whole-book purchase shows the full-order label and hides the chapter name; a chapter
 * purchase shows the chapter name and the chapter label. Views are cached per row in a ViewHolder.
 */
package com.tortaro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortaro.R;
import com.tortaro.entities.AppExchangeLog;

public class OrderHistoryAdapter extends AbstractListAdapter<AppExchangeLog> {

	public OrderHistoryAdapter(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	@Override
	protected View createOrUpdateView(int position, View convertView,
			ViewGroup parent, AppExchangeLog obj) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.order_history_item,
					null);
			holder.bookName = (TextView) convertView.findViewById(R.id.bookName);
			holder.chapterName = (TextView) convertView.findViewById(R.id.chapterName);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.bookName.setText(String.format(
				context.getString(R.string.bookname), obj.getBookName())); // 书名
		// Both branches set visibility, since a recycled row hidden for a whole-book order must
		// reappear for a chapter order.
		if (obj.isFull()) {
			holder.type.setText(context.getString(R.string.order_type_full));
			holder.chapterName.setVisibility(View.GONE);
		} else {
			holder.chapterName.setText(obj.getChapterName()); // 章节名称
			holder.chapterName.setVisibility(View.VISIBLE);
			holder.type.setText(context.getString(R.string.order_type_chapter));
		}
		// The money resource is a format string with the book cost as its argument.
		holder.money.setText(String.format(
				context.getString(R.string.money), obj.getBookMoney())); // 兑换虚拟币
		holder.time.setText(obj.getCreateDate()); // 订购日期
		return convertView;
	}

	class ViewHolder {
		TextView bookName;
		TextView chapterName;
		TextView money;
		TextView time;
		TextView type;
	}
}
