/*
 * Builds a full-width popup on a translucent black background that holds one brightness seek bar,
 * exposed as a public field so the caller can attach its listener and read the value.
 */
package com.tortaro.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.tortaro.R;

public class ChangeBrightness extends PopupWindow {
	public SeekBar brightnesssSeekBar;

	@SuppressLint("InflateParams")
	public ChangeBrightness(Context mContext) {
		super(mContext);
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mPopView = mInflater.inflate(
				R.layout.booksetting_changebrightness, null);
		setContentView(mPopView);
		brightnesssSeekBar = (SeekBar) mPopView
				.findViewById(R.id.brightnesssSeekBar);
		// The seek bar runs from 0 to 255.
		brightnesssSeekBar.setMax(255);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.popupWindowPane_alpha);
		setBackgroundDrawable(new ColorDrawable(0xDE000000));
	}
}
