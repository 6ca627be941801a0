package com.tortaro.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.tortaro.R;

/**
 * The shelf's first-visit hint (long press deletes, pull down refreshes, "+" opens the store); a
 * tap closes it.
 */
public class HintDialog extends Dialog implements View.OnClickListener {

	public HintDialog(Context context) {
		super(context, R.style.dialog);
		View view = View.inflate(context, R.layout.dialog_hint, null);
		view.setOnClickListener(this);
		setContentView(view);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
