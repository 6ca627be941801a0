/*
 * It is a View, not a dialog. It measures 28 dp per swatch by 40 dp, draws each swatch as an inset
 * filled rectangle, and frames in orange the swatch equal to the current colour. Each touch event,
 * every move included, maps its x to a swatch, stores that colour, tells the listener and redraws.
 * An initial colour not in COLORS leaves nothing framed.
 */
package com.tortaro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of colour swatches; touching one picks its colour (getColor), which is framed.
 */
public class ColorPickerDialog extends View {
	private static final int[] COLORS = { 0xFF000000, 0xFF555555, 0xFF3A3529, 0xFF8B4513, 0xFFC62828,
			0xFFEF6C00, 0xFF2E7D32, 0xFF1565C0, 0xFF6A1B9A, 0xFFFFFFFF };

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private final OnColorChangedListener listener;
	private final Paint paint = new Paint();
	private int color;

	/** listener (may be null) hears each pick; color is the colour first framed. */
	public ColorPickerDialog(Context context, OnColorChangedListener listener, int color) {
		super(context);
		this.listener = listener;
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float dp = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (COLORS.length * 28 * dp), (int) (40 * dp));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() / (float) COLORS.length;
		for (int i = 0; i < COLORS.length; i++) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(COLORS[i]);
			canvas.drawRect(i * w + 2, 6, (i + 1) * w - 2, getHeight() - 6, paint);
			if (COLORS[i] == color) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(4);
				paint.setColor(0xFFF27A1A);
				canvas.drawRect(i * w + 1, 2, (i + 1) * w - 1, getHeight() - 2, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Scales x to an index: on a 280 px view, x = 95 gives 95*10/280 = 3, the fourth swatch.
		// The clamp keeps touches past either edge in range.
		int i = (int) (event.getX() * COLORS.length / getWidth());
		color = COLORS[Math.max(0, Math.min(COLORS.length - 1, i))];
		if (listener != null)
			listener.colorChanged(color);
		invalidate();
		return true;
	}
}
