/*
 * Shows the server's book list: prepareData fetches it on a worker thread and posts the result to
 * the ListView's UI thread. There a null list becomes a network-error toast, and any other list
 * replaces the adapter's data.
 */
package com.tortaro.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tortaro.BookDetailActivity;
import com.tortaro.R;
import com.tortaro.adapter.BookListImgAdapter;
import com.tortaro.comp.BookUtils;
import com.tortaro.entities.AppCommendImg;

import java.util.List;

/**
 * The store tab: the server's books; a tap opens the book's detail page. The list is fetched once,
 * when the tab is first shown.
 */
public class BookStoreFragment extends StatefulFragment implements AdapterView.OnItemClickListener {

	private ListView listView;
	private BookListImgAdapter adapter;

	@Override
	protected int setContentView() {
		return R.layout.fragment_bookstore;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		// The layout's root view must be the ListView itself, or this cast throws.
		listView = (ListView) view;
		adapter = new BookListImgAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void prepareData() {
		// The super call marks data as prepared before the fetch starts, so showing the tab again
		// won't fetch again, even after a failed fetch.
		super.prepareData();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<AppCommendImg> list = BookUtils.GetBookStore();
				listView.post(new Runnable() {
					@Override
					public void run() {
						// The fragment may have been removed, or its activity closed, while the
						// fetch ran; the result is then dropped.
						if (isFinishing())
							return;
						if (list == null) {
							showToast(R.string.error_not_network);
						} else {
							adapter.setData(list);
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), BookDetailActivity.class);
		intent.putExtra("bid", ((AppCommendImg) adapter.getItem(position)).BId);
		startActivity(intent);
	}
}
