/*
 * Each of the four amount buttons sends its tag, parsed as an int, and the type set by setType to
 * the context. The context must implement ChooseDenomination or the click throws, and the dialog
 * does not dismiss itself.
 */
package com.tortaro.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.tortaro.R;

/**
 * 充值金额: one button per amount (its tag); the context (the reader) makes the order.
 */
public class ChooseDenominationDialog extends Dialog implements View.OnClickListener {

	public interface ChooseDenomination {
		void goToRecharge(int type, int money);
	}

	private final Context context;
	private int type;

	public ChooseDenominationDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setContentView(R.layout.dialog_choose_denomination);
		findViewById(R.id.money_30).setOnClickListener(this);
		findViewById(R.id.money_50).setOnClickListener(this);
		findViewById(R.id.money_100).setOnClickListener(this);
		findViewById(R.id.money_200).setOnClickListener(this);
	}

	/**
	 * Call this before showing the dialog; otherwise type stays 0.
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void onClick(View v) {
		((ChooseDenomination) context).goToRecharge(type, Integer.parseInt((String) v.getTag()));
	}
}
