/*
 * A LinearLayout header that XListView feeds touch events through treatActionEvent; it stretches a
 * root view and shifts a cover image while the user drags down, then snaps everything back on
 * release. init must run first, because initCoverImage fills the geometry fields that onMeasure
 * and onLayout read. treatActionEvent changes those fields on each move and requests a layout. On
 * release it reports true when the drag passed half of the initial offset, and
 * XListView.dispatchTouchEvent then asks its listener to refresh instead of dispatching the event
 * normally.
 */
package com.alvoria;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.calnelor.redian.utils.YKUtil;

/**
 * This is a super class of applying XListViewCoverHeader
 * 
 */
public abstract class XListViewCoverHeader extends LinearLayout implements XListView.XListViewTouchEventToggle {

	private int mCoverImageTop;

	private int INIT_OFFSET;
	private int INIT_COVER_IMAGER_TOP;
	private int INIT_COVER_IMAGER_BOTTOM;
	private int INIT_ROOTVIEW_BOTTOM;

	private int mCoverImageBottom;
	private int mCurrentViewBottom;
	private int mCurrentOffset;


	private View mRootView;
	private View mCoverImage;
	private View mCoverContent;
	private float mLastY;
	
	private final boolean OFFSET_TOP = false;
	
	private float OFFSET_STEP = 4;
	
	private float offset_scale;
	
	public XListViewCoverHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XListViewCoverHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XListViewCoverHeader(Context context) {
		super(context);
	}

	/**
	 * Must be called before the first layout, since onLayout uses all three views without null
	 * checks.
	 */
	public void init(Context context, View root, View coverContent, View coverImage) {
		mRootView = root;
		mCoverImage = coverImage;
		mCoverContent = coverContent;
		initCoverImage(context);
	}

	private void initCoverImage(Context context) {
		INIT_OFFSET = YKUtil.dip2px(context, -100);
		int height = YKUtil.dip2px(context, 300);
		int screenH = YKUtil.getScreenHeight(context);
		
		// Integer division happens before the float assignment. If INIT_OFFSET were -300 and the
		// screen height 1920, this gives 1920/2 = 960, then 960/300 = 3.
		offset_scale = screenH/2/Math.abs(INIT_OFFSET);
		
		// With INIT_OFFSET at -300 and height at 900, the image top starts at -75 and the root
		// bottom at 600.
		INIT_COVER_IMAGER_TOP = INIT_OFFSET / 4;
		INIT_COVER_IMAGER_BOTTOM = height;
		INIT_ROOTVIEW_BOTTOM = INIT_OFFSET + height;

		mCurrentOffset = INIT_OFFSET;

		mCoverImageTop = INIT_COVER_IMAGER_TOP;
		mCoverImageBottom = INIT_COVER_IMAGER_BOTTOM;
		mCurrentViewBottom = INIT_ROOTVIEW_BOTTOM;

		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mRootView.layout(l, 0, r, mCurrentViewBottom);
		mCoverImage.layout(l, mCoverImageTop, r, mCoverImageBottom);

		// Pins the content view to the root's bottom edge, so it slides down as mCurrentViewBottom
		// grows.
		mCoverContent.layout(0, mCurrentViewBottom - mCoverContent.getMeasuredHeight(), mCoverContent.getMeasuredWidth(), mCurrentViewBottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The reported height follows mCurrentViewBottom, so stretching makes this header taller
		// inside the list.
		setMeasuredDimension(widthMeasureSpec, mCurrentViewBottom);
	}

	private int counted;

	@Override
	public boolean treatActionEvent(MotionEvent event) {
		boolean treated;
		float offsetY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			return false;
		case MotionEvent.ACTION_MOVE:

			// 0 marks "no previous Y"; release sets it. The first move after that only records the
			// position.
			if (mLastY == 0) {
				mLastY = event.getY();
				return false;
			}

			int[] location = new int[2];
			getLocationInWindow(location);
			// When the header is partly scrolled above the window's top, it tracks Y but does not
			// stretch.
			if (location[1] < 0) {
				mLastY = event.getY();
				return false;
			}
			
			offsetY = event.getY() - mLastY;
			
			System.out.println(event.getY() + "   xxx " + mLastY +"  "+ offset_scale +"   "+ offsetY);
			mLastY = event.getY();
			// mLastY is already updated, so small or upward moves are dropped rather than added
			// up. Only a single move of at least offset_scale pixels stretches the header.
			if (offsetY < offset_scale) {
				return false;
			}

			OFFSET_STEP = offsetY/offset_scale;
			// OFFSET_TOP is false, so stretching continues until mCurrentOffset reaches 0. The
			// clamp below lands it exactly there: with the offset at -2 and a step of 5, the step
			// becomes 2.
			if (mCurrentOffset < (OFFSET_TOP ? INIT_OFFSET / 2 : 0)) {
				if (mCurrentOffset + OFFSET_STEP > 0) {
					OFFSET_STEP = Math.abs(mCurrentOffset);
				}
				mCurrentOffset += OFFSET_STEP;

				mCurrentViewBottom += OFFSET_STEP;

				// move the cover image down by one pixel every fourth step
				if (mCoverImageTop < 0) {
					if (counted < 3) {
						counted++;
					} else {
						counted = 0;
						mCoverImageTop += 1;
					}
				}

				treated = false;
				requestLayout();
				postInvalidate();
			} else {
				treated = false;
			}
			break;
		default:
			// released after pulling far enough: report as handled
			if (mCurrentOffset < INIT_OFFSET / 2) {
				treated = false;
			} else {
				treated = true;
			}
			// Restores every geometry field to its initial value, so the next drag starts from the
			// collapsed header.
			mLastY = 0;

			counted = 0;
			mCurrentOffset = INIT_OFFSET;

			mCoverImageTop = INIT_COVER_IMAGER_TOP;
			mCoverImageBottom = INIT_COVER_IMAGER_BOTTOM;
			mCurrentViewBottom = INIT_ROOTVIEW_BOTTOM;

			requestLayout();
			postInvalidate();

			break;
		}
		return treated;
	}
}
