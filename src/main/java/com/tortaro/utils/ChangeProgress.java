/*
 * Builds a full-width popup for moving through the book: a seek bar, a text view for the progress
 * label and a jump button. All three are public fields that the caller wires and updates, since
 * the popup adds no listeners of its own.
 */
package com.tortaro.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortaro.R;

public class ChangeProgress extends PopupWindow {
	public Button jumpButton;
	public TextView progressText;
	public SeekBar progressSeekBar;
	public Boolean isChange = true;

	@SuppressLint("InflateParams")
	public ChangeProgress(Context mContext) {
		super(mContext);
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mPopView = mInflater.inflate(R.layout.booksetting_changeprogress,
				null);
		setContentView(mPopView);
		progressText = (TextView) mPopView.findViewById(R.id.progresstext);
		progressSeekBar = (SeekBar) mPopView
				.findViewById(R.id.progressSeekBar);
		jumpButton = (Button) mPopView.findViewById(R.id.jump);
		// Seek bar positions run from 0 to 100.
		progressSeekBar.setMax(100);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.popupWindowPane_alpha);
		setBackgroundDrawable(new ColorDrawable(0xDE000000));
	}
}
