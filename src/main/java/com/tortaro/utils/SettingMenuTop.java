/*
 * Top popup bar that shows the book title. It inflates a layout, puts the given name into its text
 * view, and spans the full width with the top animation style and a translucent dark background.
 */
package com.tortaro.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortaro.R;

public class SettingMenuTop extends PopupWindow {
	@SuppressLint("InflateParams")
	public SettingMenuTop(Context context,String bookName) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View popupView = inflater.inflate(R.layout.booksetting_readsettingmenutop, null); 
		TextView  textView = (TextView) popupView.findViewById(R.id.booksetting_top_text);
		// The name is set once here; showing a different title needs a new popup.
		textView.setText(bookName);
		this.setContentView(popupView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  
		this.setAnimationStyle(R.style.popupWindowPane_top);    
		this.setBackgroundDrawable(new ColorDrawable(0xDE000000));  
	}
}
