/*
 * A popup for picking a page background and a style. A gallery shows five small background
 * thumbnails, each drawn by ImageUtil.drawTextToBitmap with its label and text colour. The static
 * backImages and fontClolors arrays share indexes with the thumbnails, so a chosen position can
 * select the full background and a matching text colour elsewhere. showAtLocation preselects the
 * current background and turns a mode number into a checked radio button before showing the popup.
 */
package com.tortaro.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.tortaro.R;

public class ChangeBackImage extends PopupWindow {
	public Gallery gallery;
	/**
	 * Same order as backImagesSmall, texts and fontClolors: index i in each array describes the
	 * same style, so all four must keep the same length.
	 */
	public static int[] backImages = { R.drawable.reading_bg_4,
			R.drawable.reading_bg_3, R.drawable.reading_bg_2,
			R.drawable.reading_bg_1, R.drawable.reading_bg_5 };

	private int[] backImagesSmall = { R.drawable.reading_bg_small_4,
			R.drawable.reading_bg_small_3, R.drawable.reading_bg_small_2,
			R.drawable.reading_bg_small_1, R.drawable.reading_bg_small_5 };
	private String[] texts = { "羊皮", "护眼", "浅灰", "粉色", "夜色" };
	/**
	 * Fully opaque ARGB text colours, one for each background.
	 */
	public static int[] fontClolors = { 0xFF3A3529, 0xFF313531, 0xFF000000,
			0xFF524121, 0xFF949294 };

	public RadioGroup radioGroup;

	@SuppressLint("InflateParams")
	public ChangeBackImage(Context mContext) {
		super(mContext);
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mPopView = mInflater.inflate(R.layout.booksetting_style, null);
		gallery = (Gallery) mPopView.findViewById(R.id.gallery);
		gallery.setAdapter(new ImageAdapter(mContext));
		radioGroup = (RadioGroup) mPopView.findViewById(R.id.radioGroup);
		
		setContentView(mPopView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.popupWindowPane_alpha);
		setBackgroundDrawable(new ColorDrawable(0xDE000000));
	}
	
	public void showAtLocation(View parent, int gravity, int x, int y,int currentImage,int mode) {
		// An index of five or more leaves the gallery selection as it was.
		if(currentImage < backImagesSmall.length){
			gallery.setSelection(currentImage);
		}
		// Modes 2 and 3 map crosswise to style3 and style2; any other mode leaves the radio group
		// unchanged.
		switch (mode) {
		case 1:
			radioGroup.check(R.id.style1);
			break;
		case 2:
			radioGroup.check(R.id.style3); 
			break;
		case 3:
			radioGroup.check(R.id.style2);
			break;
		default:
			break;
		}
		super.showAtLocation(parent, gravity, x, y);
	}

	@SuppressLint("Recycle")
	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;
		int withandH;

		public ImageAdapter(Context c) {
			mContext = c;
			TypedArray a = mContext
					.obtainStyledAttributes(R.styleable.Gallery);
			// Item background from the galleryItemBackground attribute, 0 if none.
			mGalleryItemBackground = a.getResourceId(R.styleable.Gallery_android_galleryItemBackground, 0);
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			// 80 dp converted to pixels for the screen density, used as both the width and the
			// height of each thumbnail.
			withandH = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 80, dm);
		}

		public int getCount() {
			return backImagesSmall.length;
		}

		/**
		 * Items are identified by position alone, so getItem returns the boxed position.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call builds a new ImageView and bitmap, with the label and colour at the same
			// index as the thumbnail.
			ImageView imageView = new ImageView(mContext);
			imageView.setImageBitmap(ImageUtil.drawTextToBitmap(mContext,
					backImagesSmall[position], texts[position], 12,
					fontClolors[position]));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(withandH,
					withandH));
			imageView.setBackgroundResource(mGalleryItemBackground);
			return imageView;
		}
	}
}
