/*
 * setState is a small state machine: it swaps the arrow, progress bar and hint text, and runs a
 * half-turn arrow rotation between normal and ready. The owning list drives it together with
 * setVisiableHeight as the user pulls. show, hide and hideContent switch visibility without
 * touching height. calculateRefreshTime writes the time line from mLastRefreshTime, and the owner
 * can call it again to bring the relative text up to date.
 */
package com.alvoria;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnelor.fmyoudian.R;

/**
 * Pull-to-refresh header of XListView. Its visible height is the height of the inflated
 * container; the content sits at the container's bottom, so it slides in as the header grows.
 */
public class XListViewHeader extends LinearLayout {

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	/**
	 * Length in ms of each half-turn of the arrow.
	 */
	private final static int ROTATE_ANIM_DURATION = 180;

	private LinearLayout mContainer;
	private View mContentView;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private TextView mTimeTextView;
	/**
	 * Remembered so setState can skip repeats and pick the arrow animation from the previous
	 * state.
	 */
	private int mState = STATE_NORMAL;

	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	/**
	 * Time of the last refresh in ms, -1 when there has been none.
	 */
	private long mLastRefreshTime = -1;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// the header starts closed: height 0
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(mContainer, lp);
		setGravity(Gravity.BOTTOM);

		mContentView = mContainer.findViewById(R.id.xlistview_header_content);
		mArrowImageView = (ImageView) mContainer.findViewById(R.id.xlistview_header_arrow);
		mHintTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_hint_textview);
		mTimeTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_time);
		mProgressBar = (ProgressBar) mContainer.findViewById(R.id.xlistview_header_progressbar);

		// Turns the arrow about its centre from 0 to -180 degrees. Fill-after keeps it pointing
		// there once done, which is why the reverse turn starts at -180.
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateUpAnim.setFillAfter(true);
		// The reverse turn, from -180 back to 0, used only when going from ready to normal.
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);

		// Fills the time text once at creation; mLastRefreshTime is still -1 here, so it reads as
		// never refreshed.
		calculateRefreshTime();
	}

	/**
	 * The content part; its height is the distance to pull before a release refreshes.
	 */
	public View getHeaderViewContent() {
		return mContentView;
	}

	/**
	 * 0 normal (pull), 1 ready (release), 2 refreshing.
	 */
	public void setState(int state) {
		// A repeated state returns early, so the rotation is not restarted on every move event
		// while the pull stays past the threshold.
		if (state == mState) {
			return;
		}
		if (state == STATE_REFRESHING) {
			// show the progress in place of the arrow
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
		}

		switch (state) {
		case STATE_NORMAL:
			// From ready the arrow turns back down. From refreshing it was already cleared, so it
			// is only cleared again. From normal nothing animates.
			if (mState == STATE_READY) {
				mArrowImageView.startAnimation(mRotateDownAnim);
			} else if (mState == STATE_REFRESHING) {
				mArrowImageView.clearAnimation();
			}
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			// Clearing first drops any unfinished down-turn, so the up-turn starts from its own
			// 0-degree start.
			mArrowImageView.clearAnimation();
			mArrowImageView.startAnimation(mRotateUpAnim);
			mHintTextView.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		// An unknown value still passes the visibility step above, keeps the old hint text and is
		// stored as mState.
		default:
			break;
		}
		mState = state;
	}

	public void setVisiableHeight(int height) {
		// Negative heights clamp to 0, unlike the footer's margin, so an overshooting collapse
		// closes the header fully.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Reads the params height directly, so it is the value last set, not a measured height; it
		// is 0 right after construction.
		return mContainer.getLayoutParams().height;
	}

	/**
	 * Shows the header with its content.
	 */
	public void show() {
		mContainer.setVisibility(View.VISIBLE);
		mContentView.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the whole header. It stays laid out, so the content keeps its measured height.
	 */
	public void hide() {
		mContainer.setVisibility(View.INVISIBLE);
	}

	/**
	 * Keeps the header but hides what is drawn in it: a pull opens an empty space.
	 */
	public void hideContent() {
		mContentView.setVisibility(View.INVISIBLE);
	}

	/**
	 * @param time last refresh in ms, or a negative value when there has been none
	 */
	public void setLastRefreshTime(long time) {
		mLastRefreshTime = time;
		calculateRefreshTime();
	}

	/**
	 * Rewrites the "last updated" text relative to now.
	 */
	public void calculateRefreshTime() {
		mTimeTextView.setText(getRefreshTimeText(mLastRefreshTime));
	}

	private String getRefreshTimeText(long time) {
		// Zero and negative times both count as never, so setLastRefreshTime(-1) or (0) gives the
		// never text.
		if (time <= 0) {
			return getContext().getString(R.string.xlistview_header_time_never);
		}
		// Whole minutes elapsed, truncated: 90 000 ms is 1 minute, while 59 999 ms is 0 and reads
		// as just now. A time in the future gives a negative count and also reads as just now.
		long minutes = (System.currentTimeMillis() - time) / (60 * 1000L);
		if (minutes < 1) {
			return getContext().getString(R.string.xlistview_header_time_just_now);
		} else if (minutes < 60) {
			return getContext().getString(R.string.xlistview_header_time_minutes, (int) minutes);
		} else if (minutes < 24 * 60) {
			// Hours and days are truncated too: 150 minutes shows 2 hours, and 3000 minutes shows
			// 3000 / 1440 = 2 days.
			return getContext().getString(R.string.xlistview_header_time_hours, (int) (minutes / 60));
		}
		return getContext().getString(R.string.xlistview_header_time_days, (int) (minutes / (24 * 60)));
	}
}
