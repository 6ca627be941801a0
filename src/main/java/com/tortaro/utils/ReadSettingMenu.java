/*
 * Builds the reader's bottom popup, a four-column grid of eight entries. Each entry pairs an icon
 * from tabIconList with the title at the same index in tabTitleList, bound through
 * GridViewAdapter. The popup takes focus, and its layout listens for the menu key. The public
 * static day, night and scroll texts and icons let callers switch an entry between its two states.
 */
package com.tortaro.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tortaro.GridViewAdapter;
import com.tortaro.R;

public class ReadSettingMenu extends PopupWindow {
	public LinearLayout mLayout;
	public GridViewAdapter gViewAdapter;
	public GridView gvBody;
	public static String READ_NIGHT_TEXT = "夜间";
	public static String READ_DAY_TEXT = "日间";
	public static String AUTO_PLAY = "滚屏";
	/**
	 * AUTO_PLAY and STOP_PLAY hold the same text.
	 */
	public static String STOP_PLAY = "滚屏";
	public static int READ_NIGHT = R.drawable.icon_read_night;
	public static int READ_DAY = R.drawable.icon_read_day;
	/**
	 * The fourth entry starts in the night state (READ_NIGHT_TEXT with READ_NIGHT) and the seventh
	 * with AUTO_PLAY; both arrays must keep the same length and order.
	 */
	public String[] tabTitleList = { "字体", "风格", "亮度", READ_NIGHT_TEXT,
			"目录", "进度", AUTO_PLAY, "设置" };
	public int[] tabIconList = { R.drawable.icon_read_font,
			R.drawable.icon_read_mode, R.drawable.icon_read_bright, READ_NIGHT,
			R.drawable.icon_read_directory, R.drawable.icon_read_progress,
			R.drawable.icon_read_startscroll, R.drawable.icon_read_setup
	};

	public ReadSettingMenu(Context mContext) {
		super(mContext);
		mLayout = new LinearLayout(mContext);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		gvBody = new GridView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		gvBody.setLayoutParams(params);
		gvBody.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvBody.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gvBody.setVerticalSpacing(10);
		gvBody.setHorizontalSpacing(7);
		gvBody.setPadding(10, 5, 10, 5);
		gvBody.setGravity(Gravity.CENTER);
		// Four columns lay the eight entries out in two rows.
		gvBody.setNumColumns(4);

		gViewAdapter = new GridViewAdapter(mContext, tabIconList,
				tabTitleList, 1);
		gvBody.setAdapter(gViewAdapter);

		mLayout.addView(gvBody);

		// The layout must be focusable in touch mode to receive key events at all.
		mLayout.setFocusableInTouchMode(true);
		// the menu key closes the popup
		mLayout.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
					dismiss();
					return true;
				}
				// Keys other than the menu key, or any key while the popup is hidden, pass on
				// unhandled.
				return false;
			}
		});

		setContentView(mLayout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0xDE000000));
		setAnimationStyle(R.style.popupWindowPane_bottom);
		// A focusable popup takes key focus, so key presses reach mLayout's listener rather than
		// the window beneath.
		setFocusable(true);
	}
}
