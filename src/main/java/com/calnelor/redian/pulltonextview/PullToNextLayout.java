package com.calnelor.redian.pulltonextview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calnelor.fmyoudian.R;

/**
 * Shows the adapter's fragments one at a time. Pulling up once the page cannot scroll further
 * moves to the next one, pulling down at the top to the previous one; a prompt with the coming
 * item's colour and title shows while pulling.
 */
public class PullToNextLayout extends FrameLayout {

	private static final int DIRECTION_NONE = 0;
	private static final int DIRECTION_NEXT = 1;
	private static final int DIRECTION_PREVIOUS = -1;

	private PullToNextAdapter mAdapter;
	private OnItemSelectListener mOnItemSelectListener;
	private int mCurrentItem = -1;

	private FrameLayout mContentLayout;
	private View mPromptView;
	private View mOvalView;
	private TextView mPromptText;

	private int mTouchSlop;
	/**
	 * How far the page must follow the finger before a release changes the item.
	 */
	private int mPullDistance;
	private float mDownY;
	private int mDirection = DIRECTION_NONE;

	public PullToNextLayout(Context context) {
		super(context);
		init(context);
	}

	public PullToNextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);

		mContentLayout = new FrameLayout(context);
		mContentLayout.setId(View.generateViewId());
		addView(mContentLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mPromptView = LayoutInflater.from(context).inflate(R.layout.pull_to_next_prompt_view, this, false);
		mOvalView = mPromptView.findViewById(R.id.to_next_oval);
		mPromptText = (TextView) mPromptView.findViewById(R.id.promptTV);
		mPromptView.setVisibility(View.INVISIBLE);
		addView(mPromptView);
	}

	/**
	 * Shows the adapter's first item. The adapter must carry a FragmentManager.
	 */
	public void setAdapter(PullToNextAdapter adapter) {
		mAdapter = adapter;
		mCurrentItem = -1;
		if (adapter != null && adapter.getCount() > 0) {
			setCurrentItem(0);
		}
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		mOnItemSelectListener = listener;
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Replaces the shown fragment and tells the listener. Positions outside the adapter are
	 * ignored.
	 */
	public void setCurrentItem(int position) {
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount() || position == mCurrentItem) {
			return;
		}
		FragmentManager fm = mAdapter.getFm();
		if (fm == null) {
			return;
		}
		fm.beginTransaction().replace(mContentLayout.getId(), mAdapter.getItem(position)).commitAllowingStateLoss();
		mCurrentItem = position;
		if (mOnItemSelectListener != null) {
			mOnItemSelectListener.onSelectItem(position, this);
		}
	}

	private boolean hasNext() {
		return mAdapter != null && mCurrentItem + 1 < mAdapter.getCount();
	}

	private boolean hasPrevious() {
		return mAdapter != null && mCurrentItem > 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDirection = DIRECTION_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (mDirection == DIRECTION_NONE && Math.abs(dy) > mTouchSlop) {
				int x = (int) ev.getX();
				int y = (int) ev.getY();
				if (dy < 0 && hasNext() && !canScroll(mContentLayout, 1, x, y)) {
					startPull(DIRECTION_NEXT, ev.getY());
				} else if (dy > 0 && hasPrevious() && !canScroll(mContentLayout, -1, x, y)) {
					startPull(DIRECTION_PREVIOUS, ev.getY());
				}
			}
			break;
		default:
			mDirection = DIRECTION_NONE;
			break;
		}
		return mDirection != DIRECTION_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// nothing below took the touch: follow it here
			mDownY = ev.getY();
			mDirection = DIRECTION_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDirection == DIRECTION_NONE) {
				float dy = ev.getY() - mDownY;
				if (dy < -mTouchSlop && hasNext()) {
					startPull(DIRECTION_NEXT, ev.getY());
				} else if (dy > mTouchSlop && hasPrevious()) {
					startPull(DIRECTION_PREVIOUS, ev.getY());
				}
			}
			if (mDirection != DIRECTION_NONE) {
				updatePull(ev.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDirection != DIRECTION_NONE) {
				boolean ready = isReady(ev.getY());
				int target = mCurrentItem + mDirection;
				resetPull();
				if (ready) {
					setCurrentItem(target);
				}
			}
			return true;
		default:
			resetPull();
			return true;
		}
	}

	private void startPull(int direction, float y) {
		mDirection = direction;
		mDownY = y;
		int target = mCurrentItem + direction;

		GradientDrawable oval = new GradientDrawable();
		oval.setShape(GradientDrawable.OVAL);
		oval.setColor(mAdapter.getItemColor(target));
		mOvalView.setBackground(oval);

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPromptView.getLayoutParams();
		lp.gravity = direction == DIRECTION_NEXT ? Gravity.BOTTOM : Gravity.TOP;
		mPromptView.setLayoutParams(lp);
		mPromptView.setVisibility(View.VISIBLE);
		updatePull(y);
	}

	/**
	 * The page follows the finger at half speed, only in the pull's direction.
	 */
	private void updatePull(float y) {
		float offset = (y - mDownY) / 2;
		if (mDirection == DIRECTION_NEXT && offset > 0 || mDirection == DIRECTION_PREVIOUS && offset < 0) {
			offset = 0;
		}
		mContentLayout.setTranslationY(offset);

		boolean ready = isReady(y);
		int hint;
		if (mDirection == DIRECTION_NEXT) {
			hint = ready ? R.string.pull_to_next_hint_next_ready : R.string.pull_to_next_hint_next;
		} else {
			hint = ready ? R.string.pull_to_next_hint_previous_ready : R.string.pull_to_next_hint_previous;
		}
		String title = mAdapter.getTitle(mCurrentItem + mDirection);
		String text = getContext().getString(hint);
		mPromptText.setText(TextUtils.isEmpty(title) ? text : text + "  " + title);
	}

	private boolean isReady(float y) {
		return Math.abs(y - mDownY) / 2 >= mPullDistance
				&& (mDirection == DIRECTION_NEXT ? y < mDownY : y > mDownY);
	}

	private void resetPull() {
		mDirection = DIRECTION_NONE;
		mContentLayout.setTranslationY(0);
		mPromptView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Whether the view under (x, y), or one inside it, can still scroll that way (1 = towards
	 * its end, -1 = towards its start).
	 */
	private boolean canScroll(View v, int direction, int x, int y) {
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			int scrollX = v.getScrollX();
			int scrollY = v.getScrollY();
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				int cx = x + scrollX - child.getLeft();
				int cy = y + scrollY - child.getTop();
				if (child.getVisibility() == View.VISIBLE && cx >= 0 && cx < child.getWidth() && cy >= 0
						&& cy < child.getHeight() && canScroll(child, direction, cx, cy)) {
					return true;
				}
			}
		}
		return v.canScrollVertically(direction);
	}
}
