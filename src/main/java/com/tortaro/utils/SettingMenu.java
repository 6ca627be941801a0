/*
 * Bottom popup holding a four-column grid of eight menu entries, whose icons and titles come from
 * two parallel arrays given to GridViewAdapter. A tap forwards only the position to
 * ReadActivity.settingMenuItemClick, so the array order defines what each index means. setMode
 * swaps entry 3 between the night and day label and icon, and can also switch night mode on the
 * shared settings entity. The popup is focusable and closes itself on the Menu key.
 */
package com.tortaro.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tortaro.GridViewAdapter;
import com.tortaro.R;
import com.tortaro.ReadActivity;
import com.tortaro.entities.ReadSettingEntity;

/** 阅读设置主菜单  **/
public class SettingMenu extends PopupWindow {
	private GridViewAdapter adapter;
	private ReadSettingEntity settingEntity;
	private LinearLayout mLayout;
	
	private String READ_NIGHT_TEXT="夜间";
	private String READ_DAY_TEXT="日间";


	private int READ_NIGHT=R.drawable.icon_read_night;
	private int READ_DAY=R.drawable.icon_read_day;

	/**
	 * Index 3 starts as the night entry and is the only slot setMode rewrites; reordering these
	 * arrays changes which action each grid position triggers in the activity.
	 */
	private String[] tabTitleList = new String[]{"字体", "风格","亮度",  READ_NIGHT_TEXT,"目录", "进度", "滚屏", "设置"};// tab名称列表

	private int[] tabIconList = new int[]{R.drawable.icon_read_font, R.drawable.icon_read_mode, R.drawable.icon_read_bright,READ_NIGHT, R.drawable.icon_read_directory, R.drawable.icon_read_progress, R.drawable.icon_read_startscroll, R.drawable.icon_read_setup};// 图标

	public SettingMenu(final Context context,ReadSettingEntity settingEntity) {
		super(context);
		this.settingEntity=settingEntity;
		GridView gvBody = new GridView(context);
		gvBody.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		gvBody.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvBody.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gvBody.setVerticalSpacing(10);
		gvBody.setHorizontalSpacing(7);
		gvBody.setPadding(10, 5, 10, 5);
		gvBody.setGravity(Gravity.CENTER);
		gvBody.setNumColumns(4);
		adapter = new GridViewAdapter(context, tabIconList, tabTitleList,1);
		gvBody.setAdapter(adapter);
		gvBody.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((ReadActivity) context).settingMenuItemClick(position);
			}
		});
		//整体布局 
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.addView(gvBody);
		// Focus in touch mode, together with setFocusable on the popup, lets the layout receive
		// key events so that the Menu key listener can fire.
		mLayout.setFocusableInTouchMode(true);
		mLayout.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean rtnVal = false;// 是否处理
				if (keyCode == KeyEvent.KEYCODE_MENU && SettingMenu.this.isShowing()) {
					SettingMenu.this.dismiss();
					rtnVal = true;
				}
				return rtnVal;
			}
		});
		this.setContentView(mLayout);
		this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);  
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);  
		this.setBackgroundDrawable(new ColorDrawable(0xDE000000));  
		this.setAnimationStyle(R.style.popupWindowPane_bottom);  
		this.setFocusable(true);
	}
	/**
	 * Returns 0 until the layout has been measured, for example before the popup is first shown.
	 */
	public int getLayoutHeight(){
		return mLayout.getHeight(); 
	}
	/**
	 * In night mode the slot offers switching back to day, and otherwise it offers night. isChange
	 * only decides whether the entity is updated too, so passing false just brings the menu in
	 * line with an existing state. Notifying the adapter makes the grid redraw the edited entry.
	 */
	public void setMode(boolean isNightMode,boolean isChange){
		if(isNightMode){
			tabTitleList[3]=READ_DAY_TEXT;
			tabIconList[3]=READ_DAY;
			if(isChange){
				settingEntity.setNightOn();
			}
		}else{
			tabTitleList[3]=READ_NIGHT_TEXT;
			tabIconList[3]=READ_NIGHT;
			if(isChange){
				settingEntity.setNightOff();
			}
		}
		adapter.notifyDataSetChanged();
	}
}
