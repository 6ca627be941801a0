package com.tortaro.comp;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.tortaro.R;
import com.tortaro.widget.LoadDialog;

/**
 * The reader's dialogs: the loading one and the first-read guide.
 */
public class ShowDialog {

	/** The loading dialog (加载中…); every caller passes "" as msg. */
	public static Dialog createLoadingDialogBox(Context context, String msg) {
		return new LoadDialog(context, R.style.loading_dialog);
	}

	/** The first-read guide over the whole screen (type 2: the reader's); a tap closes it. */
	public static Dialog createGuidDialog(Context context, int type) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		TextView guide = new TextView(context);
		guide.setText(R.string.read_guide);
		guide.setGravity(Gravity.CENTER);
		guide.setTextColor(Color.WHITE);
		guide.setTextSize(18);
		guide.setBackgroundColor(0xB0000000);
		guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(guide);
		return dialog;
	}
}
