package com.tortaro.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortaro.R;

/**
 * 加载中: the spinner with a line of text, for requests the user waits on.
 */
public class LoadDialog extends DefaultLoadDialog {

	public LoadDialog(Context context, int theme) {
		super(context, theme);
		LinearLayout layout = new LinearLayout(context);
		layout.addView(new android.widget.ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(R.string.loading);
		layout.addView(text);
		setContentView(layout);
	}
}
