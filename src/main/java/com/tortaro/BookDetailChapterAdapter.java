/*
 * Turns a list of chapter items into rows showing the chapter name and a free label, and colors
 * the row whose chapter id was given at construction differently. The adapter holds the caller's
 * list itself, not a copy, so addItem, append and changes made by the caller show up after
 * notifyDataSetChanged, while setData swaps in another list.
 */
package com.tortaro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortaro.entities.AppChapterItem;

import java.util.List;

public class BookDetailChapterAdapter extends BaseAdapter {
	private List<AppChapterItem> contList;
	private Context context;
	private int chapterId;
	private LayoutInflater mInflater;

	/**
	 * Only ctx, cont and cid are kept; a cid of 0 or less marks no row.
	 */
	public BookDetailChapterAdapter(Context ctx, List<AppChapterItem> cont,
			int bookId, int cid, String sellMode, String totalUserRead) {
		contList = cont;
		context = ctx;
		chapterId = cid;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return contList == null ? 0 : contList.size();
	}

	@Override
	public Object getItem(int index) {
		return contList.get(index);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int i, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view without a ViewHolder tag is treated like no view, and a fresh row is
		// inflated.
		if (view != null && view.getTag() != null) {
			holder = (ViewHolder) view.getTag();
		} else {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.bookdetail_chapteritem, null);
			holder.cName = (TextView) view.findViewById(R.id.chapterName);
			holder.cVip = (TextView) view.findViewById(R.id.chapterVip);
			view.setTag(holder);
		}
		holder.cName.setText(contList.get(i).CName);
		// Vip equal to 1 shows an empty label; any other value shows the free label.
		holder.cVip.setText(contList.get(i).Vip == 1 ? "" : "免费");
		if (chapterId > 0 && contList.get(i).CId == chapterId) {
			holder.cName.setTextColor(context.getResources().getColor(
					R.color.bgora));
			holder.cVip.setTextColor(context.getResources().getColor(
					R.color.black9));
		} else {
			// Colors are reset for other rows because a recycled row may still carry the
			// highlight.
			holder.cName.setTextColor(context.getResources().getColor(
					R.color.black3));
			holder.cVip.setTextColor(context.getResources().getColor(
					R.color.black9));
		}
		return view;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	class ViewHolder {
		TextView cName;
		TextView cVip;
	}

	public void addItem(AppChapterItem item) {
		contList.add(item);
	}

	public void setData(List<AppChapterItem> data) {
		contList = data;
	}

	public void append(List<AppChapterItem> newData) {
		contList.addAll(newData);
	}
}
