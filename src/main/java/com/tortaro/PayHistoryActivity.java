/*
 * A user-centre list screen for recharge orders, each rendered as one formatted text line.
 */
package com.tortaro;

import android.view.View;
import android.view.ViewGroup;

import com.tortaro.adapter.AbstractListAdapter;
import com.tortaro.comp.UserUtils;
import com.tortaro.entities.AppPayLog;

/**
 * 支付明细: the user's recharge orders.
 */
public class PayHistoryActivity extends UserListActivity<AppPayLog> {

	@Override
	protected int titleId() {
		return R.string.user_pay_history;
	}

	@Override
	protected AbstractListAdapter<AppPayLog> createAdapter() {
		return new AbstractListAdapter<AppPayLog>(this) {
			// Any PayType other than 1 gets the WeChat label; Paid picks the paid or unpaid label,
			// and order number, amount and date fill the rest of user_pay_row.
			@Override
			protected View createOrUpdateView(int position, View convertView, ViewGroup parent, AppPayLog obj) {
				// PayType 1 is Alipay, 4 WeChat (RechargeTypeFragment)
				return row(convertView, parent, getString(R.string.user_pay_row, obj.OrderNo,
						getString(obj.PayType == 1 ? R.string.user_pay_alipay : R.string.user_pay_weixin), obj.Money,
						getString(obj.Paid ? R.string.user_pay_paid : R.string.user_pay_unpaid), obj.CreateDate));
			}
		};
	}

	@Override
	protected Object request(int uId) {
		return UserUtils.GetPayLog(uId);
	}
}
