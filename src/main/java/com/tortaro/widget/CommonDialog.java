package com.tortaro.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tortaro.R;

/**
 * A question with 取消 / 确定: both buttons (btn_cancel, btn_ok) go to the caller's listener, which
 * decides what to do and dismisses the dialog.
 */
public class CommonDialog extends Dialog {

	private final TextView tvMessage;

	public CommonDialog(Context context, View.OnClickListener listener) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_common);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		findViewById(R.id.btn_ok).setOnClickListener(listener);
		findViewById(R.id.btn_cancel).setOnClickListener(listener);
	}

	public void setMessages(int resId) {
		tvMessage.setText(resId);
	}
}
