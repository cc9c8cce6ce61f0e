/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib): a small working
 * left menu. The menu view lies behind, the content view above; showing the menu slides the
 * content to the right so the menu shows, leaving behindOffset pixels of content visible.
 * Only the members NewHomeActivity calls, plus isMenuShowing.
 * State and listeners change at once; the slide itself is a short animation.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** The menu sits at the left; the only mode supported. */
	public static final int LEFT = 0;
	/** Swiping anywhere on the content drags the menu open. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private FrameLayout mBehind;
	private FrameLayout mAbove;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private int mBehindOffset;
	private Drawable mShadow;
	private int mShadowWidth;
	private float mFadeDegree;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;

	private boolean mShowing;
	private float mOffset;
	private ValueAnimator mAnimator;
	private Paint mFadePaint = new Paint();

	private int mTouchSlop;
	private int mMinFling;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;
	private VelocityTracker mVelocity;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(View.INVISIBLE);
		mFadePaint.setColor(Color.BLACK);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
	}

	/** Holder of the content (above) view; used by SlidingFragmentActivity. */
	public FrameLayout getAboveFrame() {
		// The library has no getAboveFrame or getBehindFrame; it reaches these views through
		// getContent and getMenu.
		return mAbove;
	}

	/** Holder of the menu (behind) view; used by SlidingFragmentActivity. */
	public FrameLayout getBehindFrame() {
		return mBehind;
	}

	/** Only LEFT exists here. */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setShadowDrawable(int resId) {
		mShadow = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getContext().getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	/** Width of content that stays visible while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getContext().getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** 0..1: how dark the menu is while closed (it brightens as it opens). */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setOnOpenedListener(OnOpenedListener l) {
		mOpenedListener = l;
	}

	public void setOnClosedListener(OnClosedListener l) {
		mClosedListener = l;
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void showMenu() {
		setShowing(true, 0);
	}

	public void showContent() {
		setShowing(false, 0);
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void setShowing(boolean show, float velocity) {
		boolean changed = mShowing != show;
		mShowing = show;
		slideTo(show ? getMenuWidth() : 0, velocity);
		// Listeners run here before the slide starts. The library calls onOpened and onClosed only
		// once the slide has finished.
		if (changed) {
			if (show && mOpenedListener != null) {
				mOpenedListener.onOpened();
			} else if (!show && mClosedListener != null) {
				mClosedListener.onClosed();
			}
		}
	}

	private void slideTo(float target, float velocity) {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		if (getWidth() == 0 || mOffset == target) {
			// Not laid out yet (onLayout places it) or already there.
			setOffset(getWidth() == 0 ? 0 : target);
			return;
		}
		int width = getMenuWidth();
		long duration = width == 0 ? 0 : (long) (250 * Math.abs(target - mOffset) / width);
		if (Math.abs(velocity) > mMinFling) {
			duration = Math.min(duration, (long) (1000 * Math.abs(target - mOffset) / Math.abs(velocity)) + 60);
		}
		mAnimator = ValueAnimator.ofFloat(mOffset, target);
		mAnimator.setDuration(duration);
		mAnimator.setInterpolator(new DecelerateInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		final float end = target;
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean mCancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mCancelled) {
					mAnimator = null;
					setOffset(end);
				}
			}
		});
		mAnimator.start();
	}

	/** Moves the content to x pixels from the left edge. */
	private void setOffset(float x) {
		mOffset = x;
		mAbove.setTranslationX(x);
		// The menu is hidden while fully covered, so it takes no touches or drawing then.
		mBehind.setVisibility(x > 0 || mShowing ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		mAbove.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hSpec);
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - mBehindOffset), MeasureSpec.EXACTLY), hSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int w = right - left;
		int h = bottom - top;
		mAbove.layout(0, 0, w, h);
		mBehind.layout(0, 0, Math.max(0, w - mBehindOffset), h);
		if (mAnimator == null && !mDragging) {
			setOffset(mShowing ? getMenuWidth() : 0);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mOffset <= 0) {
			return;
		}
		int h = getHeight();
		int width = getMenuWidth();
		if (mFadeDegree > 0 && width > 0) {
			// Darkens the uncovered part of the menu, less as it opens.
			float closed = 1f - Math.min(1f, mOffset / width);
			mFadePaint.setAlpha((int) (255 * mFadeDegree * closed));
			canvas.drawRect(0, 0, mOffset, h, mFadePaint);
		}
		if (mShadow != null && mShadowWidth > 0) {
			mShadow.setBounds((int) mOffset - mShadowWidth, 0, (int) mOffset, h);
			mShadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// While the menu shows, the content strip takes no touches of its own: a tap closes.
			return mShowing && ev.getX() >= mOffset;
		case MotionEvent.ACTION_MOVE:
			if (startsDrag(ev)) {
				mDragging = true;
				mLastX = ev.getX();
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	/** A mainly sideways move past the slop: rightwards opens (full-screen mode), leftwards closes. */
	private boolean startsDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		if (mShowing) {
			return dx < 0;
		}
		// Any mode but TOUCHMODE_FULLSCREEN stops a drag from opening the menu. The library's
		// TOUCHMODE_MARGIN still opens it from a strip at the left edge, and neither
		// TOUCHMODE_MARGIN nor TOUCHMODE_NONE is defined here.
		return dx > 0 && mTouchModeAbove == TOUCHMODE_FULLSCREEN;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocity == null) {
			mVelocity = VelocityTracker.obtain();
		}
		mVelocity.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			return mShowing || mTouchModeAbove == TOUCHMODE_FULLSCREEN;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && startsDrag(ev)) {
				mDragging = true;
				mLastX = ev.getX();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging) {
				if (mAnimator != null) {
					mAnimator.cancel();
					mAnimator = null;
				}
				float x = Math.max(0, Math.min(getMenuWidth(), mOffset + ev.getX() - mLastX));
				mLastX = ev.getX();
				setOffset(x);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocity.computeCurrentVelocity(1000);
				float v = mVelocity.getXVelocity();
				boolean open = Math.abs(v) > mMinFling ? v > 0 : mOffset > getMenuWidth() / 2;
				mDragging = false;
				setShowing(open, v);
			} else if (mShowing && ev.getX() >= mOffset) {
				showContent();
			}
			recycleVelocity();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				setShowing(mShowing, 0);
			}
			recycleVelocity();
			return true;
		default:
			return true;
		}
	}

	private void recycleVelocity() {
		if (mVelocity != null) {
			mVelocity.recycle();
			mVelocity = null;
		}
	}
}
