/*
 * Gives FragmentActivity screens the same YKActivityManager registration as BaseActivity, from
 * onCreate to onDestroy, without the back gesture.
 */
package com.calnelor.redian.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.calnelor.redian.activity.YKActivityManager;

/**
 * BaseActivity for screens that host support fragments: the same registration with
 * YKActivityManager.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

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
}
