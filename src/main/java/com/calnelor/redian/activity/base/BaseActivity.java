package com.calnelor.redian.activity.base;

import android.app.Activity;
import android.content.Context;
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

	private BackGesture mBackGesture;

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
	 * A swipe to the right finishes activity. With a null view the whole window listens,
	 * otherwise the touches that reach view.
	 */
	public void handleBackGesture(View view, Activity activity) {
		mBackGesture = BackGesture.attach(mBackGesture, this, view, activity);
		if (view != null) {
			view.setOnTouchListener(this);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mBackGesture != null) {
			mBackGesture.onWindowTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mBackGesture != null && mBackGesture.onViewTouch(event);
	}

	/**
	 * The swipe-back detector shared with BaseFragmentActivity: a fling to the right of at least
	 * 80 dp that is more horizontal than vertical.
	 */
	public static class BackGesture extends GestureDetector.SimpleOnGestureListener {
		private GestureDetector mDetector;
		private Activity mActivity;
		private boolean mWindow;
		private float mMinDistance;

		private BackGesture(Context context) {
			mDetector = new GestureDetector(context, this);
			mDetector.setIsLongpressEnabled(false);
			mMinDistance = 80 * context.getResources().getDisplayMetrics().density;
		}

		public static BackGesture attach(BackGesture gesture, Context context, View view, Activity activity) {
			if (gesture == null) {
				gesture = new BackGesture(context);
			}
			gesture.mActivity = activity;
			if (view == null) {
				gesture.mWindow = true;
			}
			return gesture;
		}

		public void onWindowTouch(MotionEvent ev) {
			if (mWindow) {
				mDetector.onTouchEvent(ev);
			}
		}

		/** When the window listens too, its events already reach the detector there. */
		public boolean onViewTouch(MotionEvent ev) {
			return !mWindow && mDetector.onTouchEvent(ev);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 == null || e2 == null || mActivity == null || mActivity.isFinishing()) {
				return false;
			}
			float dx = e2.getX() - e1.getX();
			float dy = e2.getY() - e1.getY();
			if (dx > mMinDistance && Math.abs(dy) < dx / 2 && velocityX > 0) {
				mActivity.finish();
				return true;
			}
			return false;
		}
	}
}
