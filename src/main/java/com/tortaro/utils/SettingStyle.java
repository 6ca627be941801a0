/*
 * Popup for reading style: a gallery of five background thumbnails and a radio group that picks
 * the page-turn mode. Choosing a thumbnail sends its index to ReadActivity.setStyle. The radio
 * choice is written to the shared settings and passed to ReadActivity.setChangePage. The image,
 * colour and label arrays are parallel and indexed by the same position. showAtLocation reselects
 * the stored background before showing.
 */
package com.tortaro.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.tortaro.R;
import com.tortaro.ReadActivity;
import com.tortaro.entities.ReadSettingEntity;

public class SettingStyle extends PopupWindow {
	private ReadSettingEntity setting;
	/**
	 * The adapter indexes the thumbnail, label and colour arrays with one position, so they must
	 * keep equal length.
	 */
	public static int[] backImages = new int[]{R.drawable.reading_bg_4,R.drawable.reading_bg_3,R.drawable.reading_bg_2,R.drawable.reading_bg_1,R.drawable.reading_bg_5};
	public static int[] fontClolors = new int[]{0xFF3A3529,0xFF313531,0xFF000000,0xFF524121,0xFF949294};
	private int[] backImagesSmall = new int[]{R.drawable.reading_bg_small_4,R.drawable.reading_bg_small_3,R.drawable.reading_bg_small_2,R.drawable.reading_bg_small_1,R.drawable.reading_bg_small_5};
	private String[] texts = new String[]{"羊皮","护眼","浅灰","粉色","夜色"};
	private Gallery gallery;
	private RadioGroup radioGroup;
	@SuppressLint("InflateParams")
	public SettingStyle(final Context context,final ReadSettingEntity setting) {
		super(context);
		this.setting=setting;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View popupView = inflater.inflate(R.layout.booksetting_style, null);
		gallery = (Gallery) popupView.findViewById(R.id.gallery);
		gallery.setAdapter(new ImageAdapter(context));
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				((ReadActivity) context).setStyle(position);
			}
		});
		radioGroup = (RadioGroup)popupView.findViewById(R.id.radioGroup);  
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Radio ids map to stored codes out of order: style1 is 1, style2 is 3 and style3
				// is 2. An unknown id falls back to 3, and setChangePage below applies the reverse
				// mapping.
				int changePage=3;
				switch (checkedId) {
					case R.id.style1:
						changePage=1;
						break;
					case R.id.style2:
						changePage=3;
						break;
					case R.id.style3:
						changePage=2;
						break;
				}
				setting.setChangePage(changePage);
				((ReadActivity) context).setChangePage(changePage);
			}
		});
		// Checking a button fires the listener, so the stored mode is written back and
		// ReadActivity.setChangePage is already called while the popup is being built. A code
		// outside 1 to 3 checks nothing.
		this.setChangePage(setting.getChangePage());
		
		this.setContentView(popupView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  
		this.setAnimationStyle(R.style.popupWindowPane_alpha);    
		this.setBackgroundDrawable(new ColorDrawable(0xDE000000));
	}
	@Override
	public void showAtLocation(View parent, int gravity, int x,int y) {
		// The stored index is applied only when it fits the thumbnail list; an out-of-range value
		// leaves the gallery selection unchanged.
		if(setting.getBackgroudImage()<backImagesSmall.length){
			gallery.setSelection(setting.getBackgroudImage());
		}
		super.showAtLocation(parent, gravity, x, y);
	}
	private void setChangePage(int changePage){
		switch (changePage) {
			case 1:
				radioGroup.check(R.id.style1);
				break;
			case 2:
				radioGroup.check(R.id.style3);
				break;
			case 3:
				radioGroup.check(R.id.style2);
				break;
		}
	}
	@SuppressLint("Recycle")
	private class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;
		int withandH;  
		public ImageAdapter(Context c) {
			mContext = c;
			// Takes the first attribute of the Gallery styleable as the item background; 0 means
			// none.
			TypedArray typedArray = mContext.obtainStyledAttributes(R.styleable.Gallery);// 使用自定义属性
			mGalleryItemBackground = typedArray.getResourceId(0, 0);
			typedArray.recycle();
			// Converts 80 dp to pixels for the square item size, for example 160 px at a density
			// of 2.
			withandH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,mContext.getResources().getDisplayMetrics());  
		}
		@Override
		public int getCount() {
			return backImagesSmall.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(mContext);
			// A fresh ImageView and bitmap are made on every call, because convertView is not
			// reused. The label is drawn onto the thumbnail in the matching font colour.
			imageView.setImageBitmap(ImageUtil.drawTextToBitmap(mContext,backImagesSmall[position], texts[position], 12.0F,fontClolors[position]));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(withandH, withandH));
			imageView.setBackgroundResource(mGalleryItemBackground);
			return imageView;
		}
	}
}
