/*
 * A user-centre list screen for gift-coin records, with an inline adapter whose rows are single
 * formatted strings.
 */
package com.tortaro;

import android.view.View;
import android.view.ViewGroup;

import com.tortaro.adapter.AbstractListAdapter;
import com.tortaro.comp.UserUtils;
import com.tortaro.entities.AppGiveLog;

/**
 * 我的福利: the user's gift-coin records.
 */
public class MyWelfareActivity extends UserListActivity<AppGiveLog> {

	@Override
	protected int titleId() {
		return R.string.user_welfare;
	}

	@Override
	protected AbstractListAdapter<AppGiveLog> createAdapter() {
		return new AbstractListAdapter<AppGiveLog>(this) {
			@Override
			protected View createOrUpdateView(int position, View convertView, ViewGroup parent, AppGiveLog obj) {
				// Each row is one string built from user_give_row with the log's title, amount and
				// creation date, shown through the base adapter's row().
				return row(convertView, parent, getString(R.string.user_give_row, obj.Title, obj.Money, obj.CreateDate));
			}
		};
	}

	@Override
	protected Object request(int uId) {
		return UserUtils.GetGiveLog(uId);
	}
}
