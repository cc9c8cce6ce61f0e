package com.calnelor.redian.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.calnelor.redian.activity.YKActivityManager;

/**
 * BaseActivity for screens that host support fragments: the same registration with
 * YKActivityManager and the same swipe-back gesture.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnTouchListener {

	private BaseActivity.BackGesture mBackGesture;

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

	/** See BaseActivity.handleBackGesture. */
	public void handleBackGesture(View view, Activity activity) {
		mBackGesture = BaseActivity.BackGesture.attach(mBackGesture, this, view, activity);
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
}
