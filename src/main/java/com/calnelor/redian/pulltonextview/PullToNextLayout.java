/*
 * Hosts one fragment at a time: setAdapter resets the position and shows item 0, and each later
 * setCurrentItem swaps the adapter's fragment into this layout by its view id, then reports the
 * new position to the listener.
 */
package com.calnelor.redian.pulltonextview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows the adapter's fragments one at a time in itself, through the adapter's FragmentManager,
 * and tells the listener which one shows.
 */
public class PullToNextLayout extends FrameLayout {

	private PullToNextAdapter mAdapter;
	private OnItemSelectListener mOnItemSelectListener;
	private int mCurrentItem = -1;

	public PullToNextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fragment transactions find their container by view id, so a layout created without one
		// gets a generated id.
		if (getId() == View.NO_ID) {
			setId(View.generateViewId());
		}
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		mOnItemSelectListener = listener;
	}

	/** Shows the adapter's first item. */
	public void setAdapter(PullToNextAdapter adapter) {
		mAdapter = adapter;
		// Reset first so the equality check in setCurrentItem does not skip item 0 of a newly set
		// adapter.
		mCurrentItem = -1;
		setCurrentItem(0);
	}

	/** Replaces the shown fragment; positions outside the adapter are ignored. */
	public void setCurrentItem(int position) {
		// setAdapter must have run first. An adapter with count 0 shows nothing.
		if (position < 0 || position >= mAdapter.getCount() || position == mCurrentItem) {
			return;
		}
		// commitAllowingStateLoss does not throw once the activity has saved its state, unlike
		// commit.
		mAdapter.getFm().beginTransaction().replace(getId(), mAdapter.getItem(position)).commitAllowingStateLoss();
		mCurrentItem = position;
		if (mOnItemSelectListener != null) {
			mOnItemSelectListener.onSelectItem(position, this);
		}
	}
}
