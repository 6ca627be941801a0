package com.ixnolio.readhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * The reader's page view. A turn goes from the current page bitmap to the next one: mode 1
 * slides both pages, mode 2 moves one page over the other, mode 3 fades the next page in.
 * Mode 4 (auto scroll) shows the next page over the current one down to h.
 * A touch on the left half turns back (DragToRight), elsewhere forward.
 */
public class PageWidget extends View {
	public int h;
	private int mWidth;
	private int mHeight;
	private int mChangePage;
	private boolean mToRight;
	// Between a touch down and its up the current page stays on screen.
	private boolean mHolding;
	private Bitmap mCurPageBitmap;
	private Bitmap mNextPageBitmap;
	private Scroller mScroller;
	private Paint mPaint = new Paint();

	public PageWidget(Context context, int changePage) {
		super(context);
		mChangePage = changePage;
		mScroller = new Scroller(context);
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	public void setChangePage(int changePage) {
		mChangePage = changePage;
	}

	public void reset() {
		abortAnimation();
		mHolding = false;
		invalidate();
	}

	public void setBitmaps(Bitmap cur, Bitmap next) {
		mCurPageBitmap = cur;
		mNextPageBitmap = next;
	}

	public void calcCornerXY(float x, float y) {
		mToRight = x <= mWidth / 2;
	}

	public boolean DragToRight() {
		return mToRight;
	}

	public void abortAnimation() {
		if (!mScroller.isFinished())
			mScroller.forceFinished(true);
	}

	public void startAction(float x, float y) {
		calcCornerXY(x, y);
		startAction();
	}

	public void startAction() {
		mHolding = false;
		mScroller.startScroll(0, 0, 1000, 0, 500);
		invalidate();
	}

	public boolean doTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mHolding = true;
			invalidate();
		} else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
			startAction();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCurPageBitmap == null || mNextPageBitmap == null)
			return;
		if (mChangePage == 4) {
			canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
			canvas.save();
			canvas.clipRect(0, 0, mWidth, h);
			canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
			canvas.restore();
			canvas.drawLine(0, h, mWidth, h, mPaint);
			return;
		}
		float p = mHolding ? 0 : 1;
		if (mScroller.computeScrollOffset()) {
			p = mScroller.getCurrX() / 1000f;
			invalidate();
		}
		int dx = (int) (mWidth * p);
		int dir = mToRight ? 1 : -1;
		switch (mChangePage) {
		case 1: // slide: the next page pushes the current one out
			canvas.drawBitmap(mCurPageBitmap, dir * dx, 0, null);
			canvas.drawBitmap(mNextPageBitmap, dir * (dx - mWidth), 0, null);
			break;
		case 2: // cover: forward the current page slides off the next; back the previous slides over
			if (mToRight) {
				canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
				canvas.drawBitmap(mNextPageBitmap, dx - mWidth, 0, null);
			} else {
				canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
				canvas.drawBitmap(mCurPageBitmap, -dx, 0, null);
			}
			break;
		default: // fade
			canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
			mPaint.setAlpha((int) (255 * p));
			canvas.drawBitmap(mNextPageBitmap, 0, 0, mPaint);
			mPaint.setAlpha(255);
		}
	}
}
