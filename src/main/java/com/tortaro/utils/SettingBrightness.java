/*
 * Builds a popup panel with one seek bar that sets reading brightness. The bar starts at the
 * stored setting value, and each change is written both to the shared ReadSettingEntity and to the
 * hosting ReadActivity, so the screen updates while the user drags. The context must be a
 * ReadActivity, because the listener casts it.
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
import com.tortaro.ReadActivity;
import com.tortaro.entities.ReadSettingEntity;

public class SettingBrightness extends PopupWindow {
	private SeekBar brightnesssSeekBar;
	@SuppressLint("InflateParams")
	public SettingBrightness(final Context context,final ReadSettingEntity setting) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View popupView = inflater.inflate(R.layout.booksetting_changebrightness, null);
		brightnesssSeekBar=(SeekBar) popupView.findViewById(R.id.brightnesssSeekBar);
		// Progress runs from 0 to 255, so the stored brightness is read and written on the same
		// scale with no conversion.
		brightnesssSeekBar.setMax(255);
		brightnesssSeekBar.setProgress(setting.getBrightness());
		brightnesssSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setting.setBrightness(progress);
				((ReadActivity) context).setBrightness(progress);
			}
		});
		this.setContentView(popupView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  
		this.setAnimationStyle(R.style.popupWindowPane_alpha);    
		this.setBackgroundDrawable(new ColorDrawable(0xDE000000));
	}
}
