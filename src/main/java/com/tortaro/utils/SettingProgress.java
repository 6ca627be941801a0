/*
 * Popup with a 0 to 100 seek bar for moving through the book via PageFactory. While isChange is
 * true, each change calls pageFactory.setProgress and reloads the page on the hosting
 * ReadActivity. showAtLocation moves the bar to the current reading position before showing the
 * popup.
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
import com.ixnolio.readhelper.PageFactory;

public class SettingProgress extends PopupWindow {
	private SeekBar progressSeekBar;
	private PageFactory pageFactory;
	/**
	 * Guard flag, kept false while the bar is set from code. It starts false, so nothing reacts
	 * before the first show.
	 */
	private Boolean	isChange= false;
	@SuppressLint("InflateParams")
	public SettingProgress(final Context context,final PageFactory pageFactory) {
		super(context);
		this.pageFactory=pageFactory;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View popupView = inflater.inflate(R.layout.booksetting_changeprogress, null);
		progressSeekBar=(SeekBar) popupView.findViewById(R.id.progressSeekBar);
		progressSeekBar.setMax(100);
		progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(isChange){
					pageFactory.setProgress(progress);
					((ReadActivity) context).reloadPage();
				}
			}
		});
		this.setContentView(popupView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  
		this.setAnimationStyle(R.style.popupWindowPane_alpha);    
		this.setBackgroundDrawable(new ColorDrawable(0xDE000000));
	}
	@Override
	public void showAtLocation(View parent, int gravity, int x,int y) {
		// Lowering the flag first keeps the listener from calling setProgress and reloading when
		// the bar is only being synced. The flag is raised again before the popup appears, so
		// drags by the user take effect.
		isChange= false;
		progressSeekBar.setProgress(pageFactory.getProgress());
		isChange= true;
		super.showAtLocation(parent, gravity, x, y);
	}
}
