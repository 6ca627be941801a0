package com.tortaro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Bitmaps made from drawable resources, for the reader's background thumbnails.
 */
public class ImageUtil {

	/**
	 * The bitmap resource decoded at its own size (callers pass w = h = 0); null when it can't be.
	 */
	public static Bitmap getImageFromResource(Context context, int resId, int w, int h) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * A copy of the bitmap resource with text centred on it, textSize in sp, in the given colour.
	 */
	public static Bitmap drawTextToBitmap(Context context, int resId, String text, float textSize, int color) {
		Bitmap bitmap = getImageFromResource(context, resId, 0, 0).copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTextSize(textSize * context.getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
		new Canvas(bitmap).drawText(text, bitmap.getWidth() / 2f, (bitmap.getHeight() + paint.getTextSize()) / 2f, paint);
		return bitmap;
	}
}
