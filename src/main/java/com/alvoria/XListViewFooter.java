/*
 * Shows the load-more footer, whose hint text or progress bar reflects the state a list passes to
 * setState, and whose content a caller lifts while the user drags up by writing its bottom margin.
 * setBottomMargin and getBottomMargin share one value, the margin in the content view's
 * LinearLayout params.
 */
package com.alvoria;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelor.fmyoudian.R;

/**
 * Load-more footer of XListView. Pulling up lifts the content by its bottom margin.
 */
public class XListViewFooter extends LinearLayout {

	/**
	 * These are the three states setState understands; any other value is shown like STATE_NORMAL,
	 * since only LOADING and READY are tested.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private View mContentView;
	private View mProgressBar;
	private TextView mHintView;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// Inflated with a null parent, so the root's own layout params are dropped and replaced by
		// the match-parent, wrap-content params given to addView.
		LinearLayout footer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		addView(footer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		mContentView = footer.findViewById(R.id.xlistview_footer_content);
		mProgressBar = footer.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
	}

	/**
	 * 0 normal, 1 ready (release to load), 2 loading.
	 */
	public void setState(int state) {
		if (state == STATE_LOADING) {
			mHintView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.INVISIBLE);
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	public void setBottomMargin(int height) {
		// Negative heights are ignored rather than clamped, so a drag that would go below zero
		// leaves the previous margin in place.
		if (height < 0) {
			return;
		}
		// The cast requires the content's parent to be a LinearLayout. setLayoutParams is needed
		// so the new margin triggers a relayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		return lp.bottomMargin;
	}
}
