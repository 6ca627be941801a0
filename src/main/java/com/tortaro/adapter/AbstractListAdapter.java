/*
 * Adapts a List<T> to a list or grid. BaseAdapter's count and item come straight from data, and
 * getView passes each row's item to createOrUpdateView, which inflates a new row when convertView
 * is null or refills the recycled one.
 */
package com.tortaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a List<T>; subclasses only build or refresh one row.
 */
public abstract class AbstractListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected LayoutInflater layoutInflater;
	protected List<T> data = new ArrayList<T>();

	public AbstractListAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	protected abstract View createOrUpdateView(int position, View convertView, ViewGroup parent, T obj);

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to it show up here. It
	 * must not be null, since getCount calls size on it.
	 */
	public void setData(List<T> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * Adds to whatever list setData stored, without notifying; the caller must call
	 * notifyDataSetChanged for the rows to refresh.
	 */
	public void append(List<T> more) {
		data.addAll(more);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are removed or replaced.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createOrUpdateView(position, convertView, parent, (T) getItem(position));
	}
}
