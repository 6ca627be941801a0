/*
 * A user-centre list screen for the user's purchase records, giving UserListActivity its title, an
 * OrderHistoryAdapter and the GetExchangeLog request.
 */
package com.tortaro;

import com.tortaro.adapter.AbstractListAdapter;
import com.tortaro.adapter.OrderHistoryAdapter;
import com.tortaro.comp.UserUtils;
import com.tortaro.entities.AppExchangeLog;

/**
 * 我的订单: the user's chapter purchases.
 */
public class OrderHistoryActivity extends UserListActivity<AppExchangeLog> {

	@Override
	protected int titleId() {
		return R.string.user_order_history;
	}

	@Override
	protected AbstractListAdapter<AppExchangeLog> createAdapter() {
		return new OrderHistoryAdapter(this);
	}

	@Override
	protected Object request(int uId) {
		return UserUtils.GetExchangeLog(uId);
	}
}
