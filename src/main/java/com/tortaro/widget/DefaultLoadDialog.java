/*
 * Its content is a bare ProgressBar. Touches outside don't close it, though the back key still
 * can.
 */
package com.tortaro.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 加载中: a spinner alone, for short loads.
 */
public class DefaultLoadDialog extends Dialog {

	public DefaultLoadDialog(Context context, int theme) {
		super(context, theme);
		setContentView(new ProgressBar(context));
		setCanceledOnTouchOutside(false);
	}
}
