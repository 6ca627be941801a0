package com.tortaro.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tortaro.R;

/**
 * 订购确认: a VIP chapter's price and the balance; the button buys it, with "auto-buy next
 * chapters" when the box is checked. The context (the reader) does the buying.
 */
public class OrderAddirmDialog extends Dialog {

	public interface OrderAffirm {
		void buy(int showVip);
	}

	private TextView vipInfo;

	public OrderAddirmDialog(final Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_order_affirm);
		vipInfo = (TextView) findViewById(R.id.vipInfo);
		final CheckBox autoBuy = (CheckBox) findViewById(R.id.autoBuy);
		findViewById(R.id.btnBuy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((OrderAffirm) context).buy(autoBuy.isChecked() ? 1 : 0);
			}
		});
	}

	public void setBookInfo(String title, int words, int price, int moneyAvailable, int moneyGiveAvailable) {
		vipInfo.setText(getContext().getString(R.string.vip_info, title, words, price, moneyAvailable, moneyGiveAvailable));
	}
}
