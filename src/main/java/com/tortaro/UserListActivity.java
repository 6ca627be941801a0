package com.tortaro;

import java.util.List;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tortaro.adapter.AbstractListAdapter;

/**
 * Base of the user-centre list screens: the list that one server call answers.
 */
public abstract class UserListActivity<T> extends UserCentreActivity {

	private AbstractListAdapter<T> adapter;

	protected abstract int titleId();

	protected abstract AbstractListAdapter<T> createAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_user_list, titleId());
		adapter = createAdapter();
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		send();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onResult(Object result) {
		adapter.setData((List<T>) result);
	}

	/** A one-line row of text, for lists without a layout of their own. */
	protected View row(View convertView, ViewGroup parent, String text) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(text);
		return convertView;
	}
}
