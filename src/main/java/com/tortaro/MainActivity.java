/*
 * Hosts the main tabs in one container. The shelf and user fragments are added on create, the
 * store fragment on first use, and showTab hides the current fragment and shows the chosen one.
 * The "more" popup is built lazily and closed on every tab switch, on edit mode and after its item
 * is clicked. Shelf edit mode hides the footer and the "more" button, and it blocks back.
 */
package com.tortaro;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortaro.fragment.BookStoreFragment;
import com.tortaro.fragment.BookshelfFragment;
import com.tortaro.fragment.MyFragment;

/**
 * The launcher: a title bar with a "more" popup (刷新书架), and the footer tabs 书架 / 书城 / 我的
 * whose fragments are shown and hidden in one container. The store fragment is created on demand.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	private BookshelfFragment shelfFragment;
	private BookStoreFragment storeFragment;
	private MyFragment myFragment;
	/**
	 * The fragment now visible. showTab hides exactly this one before showing another, so only one
	 * fragment in the container is shown at a time.
	 */
	private Fragment current;
	/**
	 * Indexed like showTab's first argument: 0 shelf, 1 store, 2 my.
	 */
	private View[] tabs;
	private View footLayout, btnMore;
	private TextView tvFootMessage;
	private PopupWindow popMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and setContentView, so the inflated layout uses this theme.
		setTheme(R.style.main_theme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		footLayout = findViewById(R.id.footLayout);
		btnMore = findViewById(R.id.btnMore);
		btnMore.setOnClickListener(this);
		tvFootMessage = (TextView) findViewById(R.id.tvFootMessage);
		tabs = new View[] { findViewById(R.id.tabShelf), findViewById(R.id.tabStore), findViewById(R.id.tabMy) };
		for (View tab : tabs) {
			tab.setOnClickListener(this);
		}
		// Matches current, which starts as the shelf fragment.
		tabs[0].setSelected(true);
		// the user centre is there from the start (hidden) so the footer badge shows new notes
		shelfFragment = new BookshelfFragment();
		myFragment = new MyFragment();
		getFragmentManager().beginTransaction().add(R.id.mainContent, shelfFragment).add(R.id.mainContent, myFragment)
				.hide(myFragment).commit();
		current = shelfFragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnMore:
			// The same button opens and closes the popup.
			if (isMenuShowing()) {
				hideTopMore();
			} else {
				showTopMore();
			}
			break;
		case R.id.tabShelf:
			showTab(0, shelfFragment);
			break;
		case R.id.tabStore:
			showBookStore();
			break;
		case R.id.tabMy:
			showTab(2, myFragment);
			break;
		}
	}

	private void showTab(int index, Fragment fragment) {
		hideTopMore();
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == index);
		}
		// A click on the tab already shown only refreshes selection and closes the popup; no
		// transaction is committed.
		if (fragment != current) {
			getFragmentManager().beginTransaction().hide(current).show(fragment).commit();
			current = fragment;
		}
	}

	private void showTopMore() {
		// Built on first open and reused afterwards, so the grid and adapter are created once.
		if (popMore == null) {
			GridView grid = new GridView(this);
			grid.setBackgroundResource(R.color.white);
			grid.setAdapter(new GridViewAdapter(this, new int[] { R.drawable.main_more_refresh },
					new String[] { getString(R.string.main_refresh_shelf) }, 2));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					hideTopMore();
					shelfFragment.refreshBookShelf();
				}
			});
			grid.setNumColumns(1);
			// 140 dp converted to pixels, e.g. density 2.0 gives 280 px.
			int width = (int) (140 * getResources().getDisplayMetrics().density);
			popMore = new PopupWindow(grid, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		popMore.showAsDropDown(btnMore);
	}

	/**
	 * Does nothing when the popup was never built or isn't showing, so callers need no check.
	 */
	public void hideTopMore() {
		if (isMenuShowing()) {
			popMore.dismiss();
		}
	}

	public boolean isMenuShowing() {
		return popMore != null && popMore.isShowing();
	}

	/** Delete mode on the shelf: no footer, no "more"; false brings them back. */
	public void toEditorModel(boolean editor) {
		hideTopMore();
		footLayout.setVisibility(editor ? View.GONE : View.VISIBLE);
		btnMore.setVisibility(editor ? View.GONE : View.VISIBLE);
	}

	/**
	 * Adds the store fragment hidden the first time; later calls leave the existing one in place.
	 */
	public void initStore() {
		if (storeFragment == null) {
			storeFragment = new BookStoreFragment();
			getFragmentManager().beginTransaction().add(R.id.mainContent, storeFragment).hide(storeFragment).commit();
		}
	}

	public void showBookStore() {
		initStore();
		showTab(1, storeFragment);
	}

	/** The unread-note count on the 我的 tab; none shows no badge. */
	public void SetFootShowMessage(int count) {
		// The count is written even when it is 0 or negative, but the badge is only visible for
		// counts above 0.
		tvFootMessage.setText(String.valueOf(count));
		tvFootMessage.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onBackPressed() {
		// Back is swallowed while the shelf reports edit mode, so the activity stays open.
		if (shelfFragment.isEditor())
			return;
		super.onBackPressed();
	}
}
