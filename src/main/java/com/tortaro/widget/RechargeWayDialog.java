package com.tortaro.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tortaro.R;

/**
 * 余额不足: a VIP chapter's price and the balance, and the way to recharge (Alipay, type 1). The
 * context (the reader) goes on to the amounts.
 */
public class RechargeWayDialog extends Dialog {

	public interface RechargeWay {
		void showChooseDenomination(int type);
	}

	private TextView vipInfo;

	public RechargeWayDialog(final Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_recharge_way);
		vipInfo = (TextView) findViewById(R.id.vipInfo);
		findViewById(R.id.rbZhiFuBao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RechargeWay) context).showChooseDenomination(1);
			}
		});
	}

	public void setBookInfo(String title, int words, int price, int moneyAvailable, int moneyGiveAvailable) {
		vipInfo.setText(getContext().getString(R.string.vip_info, title, words, price, moneyAvailable, moneyGiveAvailable));
	}
}
