/*
 * Builds the reader's top popup, which shows the book name in a text view and a bookmark icon
 * whose clicks go to the supplied listener. setBookname stores the name and displays it, and
 * setHasMark stores the bookmark flag and switches the icon between its on and off images.
 */
package com.tortaro.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortaro.R;

public class ReadSettingMenuTop extends PopupWindow {
	private String bookname;
	TextView textView;
	/**
	 * Starts false, but the icon is only changed by setHasMark, so flag and icon can differ until
	 * the first call.
	 */
	Boolean hasmark = false;
	ImageView imageView;

	@SuppressLint("InflateParams")
	public ReadSettingMenuTop(Context mContext,
			View.OnClickListener markbuttOnClickListener,
			View.OnClickListener contentClickListener) {
		super(mContext);
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mPopView = mInflater.inflate(
				R.layout.booksetting_readsettingmenutop, null);
		textView = (TextView) mPopView.findViewById(R.id.booksetting_top_text);
		imageView = (ImageView) mPopView
				.findViewById(R.id.booksetting_top_bookmark);
		imageView.setOnClickListener(markbuttOnClickListener);
		setContentView(mPopView);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.popupWindowPane_top);
		setBackgroundDrawable(new ColorDrawable(0xDE000000));
	}

	/**
	 * @return the bookname
	 */
	public String getBookname() {
		// Returns the name last given to setBookname, or null before any call.
		return bookname;
	}

	public Boolean getHasMark() {
		return hasmark;
	}

	/**
	 * @param bookname
	 *            the bookname to set
	 */
	public void setBookname(String bookname) {
		this.bookname = bookname;
		// The text view is updated on every set, so the shown title always matches the stored
		// name.
		this.textView.setText(bookname);
	}

	/**
	 * Keeps the flag for getHasMark and changes the icon. A null argument throws on unboxing.
	 */
	public void setHasMark(Boolean hasmark) {
		this.hasmark = hasmark;
		if (hasmark) {
			this.imageView.setImageResource(R.drawable.icon_read_bookmark_on);
		} else {
			this.imageView.setImageResource(R.drawable.icon_read_bookmark);
		}
	}
}
