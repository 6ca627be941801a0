/*
 * Slides its content horizontally with a Scroller, toggling shown and hidden on each beginScroll
 * call; computeScroll applies each animated offset and requests another redraw until the scroll
 * ends.
 */
package com.tortaro.comp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class SlideLinearLayout extends LinearLayout {

	private boolean ishow = false;
	private Scroller mScroller = null;
	private int distance;

	public SlideLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (ishow)
				scrollTo(mScroller.getCurrX(), 0);
			else
				scrollTo(mScroller.getCurrX() - distance, 0);
			postInvalidate();
		}
	}

	/**
	 * Example with 200: the first call moves scrollX from 0 to -200, shifting content right; the
	 * next runs currX 0 to 200, minus 200, back to 0.
	 */
	public void beginScroll(Boolean isShow, int odistance, int duration) {
		distance = odistance;
		if (!this.ishow) {
			mScroller.startScroll(0, 0, -distance, 0, duration);
			ishow = true;
		} else {
			mScroller.startScroll(0, 0, distance, 0, duration);
			ishow = false;
		}
		invalidate();
	}

	public boolean Ishow() {
		return this.ishow;
	}
}
