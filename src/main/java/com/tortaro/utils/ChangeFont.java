/*
 * Builds a full-width popup of text controls: a colour picker button, buttons that raise and lower
 * the font size, a text view for the current size and a seek bar for vertical spacing. Every
 * control is a public field, and the popup adds no listeners itself, so the caller must wire each
 * one and keep the size label current.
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

public class ChangeFont extends PopupWindow {
	public SeekBar vsSeekBar;
	public Button colorPickerButton;
	public Button fontSizeAddButton;
	public Button fontSizeReduceButton;

	public TextView fontSize;

	@SuppressLint("InflateParams")
	public ChangeFont(Context mContext) {
		super(mContext);
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mPopView = mInflater.inflate(R.layout.booksetting_changefont,
				null);
		setContentView(mPopView);
		colorPickerButton = (Button) mPopView.findViewById(R.id.fontcolorpicker);
		fontSizeAddButton = (Button) mPopView.findViewById(R.id.fontSizeAdd);
		fontSizeReduceButton = (Button) mPopView.findViewById(R.id.fontSizeReduce);
		fontSize = (TextView) mPopView.findViewById(R.id.fontSize);
		vsSeekBar = (SeekBar) mPopView.findViewById(R.id.verticalspaceseekbar);
		// The spacing seek bar runs from 0 to 50.
		vsSeekBar.setMax(50);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.popupWindowPane_alpha);
		setBackgroundDrawable(new ColorDrawable(0xDE000000));
	}
}
