/*
 * Registers each activity with YKActivityManager from onCreate to onDestroy and offers a back
 * gesture. handleBackGesture builds one GestureDetector on first use. With a null view,
 * dispatchTouchEvent feeds it every touch of the window; otherwise the given view's onTouch feeds
 * it.
 */
package com.calnelor.redian.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.calnelor.redian.activity.YKActivityManager;

/**
 * Base of the plain screens. Each screen is kept in YKActivityManager's list while it lives, so
 * finishAllActivity reaches it, and may turn on a swipe-right-to-go-back gesture.
 */
public abstract class BaseActivity extends Activity implements View.OnTouchListener {

	private GestureDetector mBackGesture;
	/** Set once the whole window feeds the gesture; a view's own touches then reach it there. */
	private boolean mWindowGesture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YKActivityManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		YKActivityManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * A fling to the right of at least 80 dp, more horizontal than vertical, finishes activity.
	 * With a null view the whole window listens, otherwise the touches that reach view.
	 */
	public void handleBackGesture(View view, final Activity activity) {
		if (mBackGesture == null) {
			// 80 dp in pixels: 160 px on a screen of density 2.
			final float minDistance = 80 * getResources().getDisplayMetrics().density;
			// The detector is created only once; later calls only add views or the window, and
			// keep the first call's activity and distance.
			mBackGesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					// Returning true from onDown lets the detector follow the stroke through to
					// the fling.
					return true;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					if (e1 == null || activity.isFinishing()) {
						return false;
					}
					float dx = e2.getX() - e1.getX();
					// Example with a 160 px threshold: a 200 px drag right with 90 px of vertical
					// movement passes, since 90 < 100, while 110 px of vertical movement fails.
					if (dx > minDistance && Math.abs(e2.getY() - e1.getY()) < dx / 2 && velocityX > 0) {
						activity.finish();
						return true;
					}
					return false;
				}
			});
			// Long-press detection is off, so holding still does not cut the gesture short before
			// a fling.
			mBackGesture.setIsLongpressEnabled(false);
		}
		if (view == null) {
			mWindowGesture = true;
		} else {
			view.setOnTouchListener(this);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mWindowGesture) {
			mBackGesture.onTouchEvent(ev);
		}
		// The detector only watches here; every event still goes on to the views.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A true result consumes the touch, so the view's own touch handling does not receive it.
		return !mWindowGesture && mBackGesture.onTouchEvent(event);
	}
}
