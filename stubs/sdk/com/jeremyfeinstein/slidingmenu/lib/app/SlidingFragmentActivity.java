/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity: a FragmentActivity whose
 * content view is placed above a SlidingMenu and whose behind view (setBehindContentView) is
 * the menu. Both sit in the activity's own view tree, so findViewById and fragment
 * containers work for either.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	/** Puts the sliding menu in as the window's content, once. */
	private void attach() {
		if (mSlidingMenu.getParent() == null) {
			// The real library attaches the menu in onPostCreate and throws when
			// setBehindContentView was never called; this stub never makes that check.
			super.setContentView(mSlidingMenu, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		attach();
		mSlidingMenu.getAboveFrame().removeAllViews();
		getLayoutInflater().inflate(layoutResID, mSlidingMenu.getAboveFrame(), true);
	}

	/** Inflates the menu layout behind the content. */
	public void setBehindContentView(int layoutResID) {
		attach();
		mSlidingMenu.getBehindFrame().removeAllViews();
		getLayoutInflater().inflate(layoutResID, mSlidingMenu.getBehindFrame(), true);
	}
}
