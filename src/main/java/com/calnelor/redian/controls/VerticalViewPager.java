/*
 * Turns ViewPager into a vertical pager. Before the pager handles a touch event, the event is
 * rescaled so its vertical position lands on the horizontal axis. VerticalPageTransformer then
 * undoes the horizontal slide each page gets and slides the page vertically by the same fraction.
 */
package com.calnelor.redian.controls;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager paging up and down: touches reach the pager with x and y swapped, and a page
 * transformer moves the pages vertically instead of horizontally.
 */
public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// true makes the pager draw its pages in reverse order.
		setPageTransformer(true, new VerticalPageTransformer());
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	/**
	 * Maps the vertical move onto the horizontal axis the pager understands, and back.
	 */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		if (width <= 0 || height <= 0) {
			// Before layout there is no size to scale by, so the event passes through unchanged.
			return ev;
		}
		// Scales the position rather than only swapping it, keeping the fraction of the view. In a
		// 400x800 view a touch at (100, 600) becomes (300, 200), and swapping again gives back
		// (100, 600).
		float newX = ev.getY() / height * width;
		float newY = ev.getX() / width * height;
		ev.setLocation(newX, newY);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// the children get the event as it came
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}

	/**
	 * Cancels the pager's horizontal slide and slides the page vertically instead.
	 */
	private static class VerticalPageTransformer implements ViewPager.PageTransformer {

		@Override
		public void transformPage(View view, float position) {
			if (position < -1 || position > 1) {
				// off screen
				view.setAlpha(0);
			} else {
				view.setAlpha(1);
				// Cancels the pager's horizontal offset and applies the same fraction vertically,
				// so position 0.5 shifts the page half its height down.
				view.setTranslationX(view.getWidth() * -position);
				view.setTranslationY(view.getHeight() * position);
			}
		}
	}
}
