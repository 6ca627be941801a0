/*
 * Popup panel for text appearance: two buttons step the font size, a seek bar sets vertical line
 * spacing, and a button opens a colour-picking dialog. Every change is written into the shared
 * ReadSettingEntity and followed by reloadPage on the hosting ReadActivity, so the context passed
 * in must be a ReadActivity. The colour dialog is built once in the constructor and is only shown
 * on click.
 */
package com.tortaro.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortaro.R;
import com.tortaro.ReadActivity;
import com.tortaro.entities.ReadSettingEntity;

public class SettingFont extends PopupWindow implements View.OnClickListener{
	private Dialog dialog;
	private ColorPickerDialog colorPickerDialog;
	private TextView fontSize;
	private Context context;
	private LinearLayout layout;
	private ReadSettingEntity setting;
	private SeekBar vsSeekBar;
	@SuppressLint("InflateParams")
	public SettingFont(final Context context,final ReadSettingEntity setting) {
		super(context);
		this.context=context;
		this.setting=setting;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View popupView = inflater.inflate(R.layout.booksetting_changefont, null);
		popupView.findViewById(R.id.fontcolorpicker).setOnClickListener(this);
		popupView.findViewById(R.id.fontSizeAdd).setOnClickListener(this);
		popupView.findViewById(R.id.fontSizeReduce).setOnClickListener(this);
		fontSize = (TextView) popupView.findViewById(R.id.fontSize);
		fontSize.setText(String.valueOf(setting.getFontSize()));
		vsSeekBar=(SeekBar) popupView.findViewById(R.id.verticalspaceseekbar);
		vsSeekBar.setMax(50);
		// The bar shows half the spacing, and the listener doubles it back. For example, a spacing
		// of 30 shows progress 15, so the maximum of 50 allows spacing up to 100 in even steps,
		// and an odd stored spacing loses its remainder when shown.
		vsSeekBar.setProgress((int) (setting.getVerticalSpacing()*0.5));
		vsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setting.setVerticalSpacing(progress*2);
				((ReadActivity) context).reloadPage();
			}
		});
		setFontColor();
		this.setContentView(popupView);
		this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);  
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);  
		this.setAnimationStyle(R.style.popupWindowPane_alpha);    
		this.setBackgroundDrawable(new ColorDrawable(0xDE000000));
	}
	private void setFontColor(){
		// The picker and its dialog are built once, seeded with the text colour at construction
		// time, and every later open reuses the same picker.
		colorPickerDialog = new ColorPickerDialog(context,null,setting.getTextColor());
		layout=new LinearLayout(context);
		layout.setPadding(20, 20, 20, 20);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		colorPickerDialog.setLayoutParams(params);
		layout.addView(colorPickerDialog);
		
		dialog = new AlertDialog.Builder(context).setTitle("请选择颜色").setView(layout)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming copies the picked colour to both the body text and the info
						// text colours, then redraws the page.
						setting.setTextColor(colorPickerDialog.getColor());
						setting.setInfoTextColor(colorPickerDialog.getColor());
						((ReadActivity) context).reloadPage();
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).create();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fontcolorpicker:
				dialog.show();
				break;
			case R.id.fontSizeAdd:
				this.fontSizeAdd();
				break;
			case R.id.fontSizeReduce:
				this.fontSizeReduce();
				break;
		}
	}
	private void fontSizeAdd(){
		// The current size is read back from the label rather than from the entity, so the label
		// and the entity must stay in step. Growth is capped at 70: 69 becomes 70, and 70 stays
		// 70.
		int num = Integer.parseInt(fontSize.getText().toString().trim());
		if(num<70){
			fontSize.setText(String.valueOf(num+1));
			setting.setFontSize(num+1);
			((ReadActivity) context).reloadPage();
		}
	}
	private void fontSizeReduce(){
		int num = Integer.parseInt(fontSize.getText().toString().trim());
		// The lower bound is 20: a size of 21 drops to 20, and a size of 20 does nothing.
		if(num>20){
			fontSize.setText(String.valueOf(num-1));
			setting.setFontSize(num-1);
			((ReadActivity) context).reloadPage();
		}
	}
}
