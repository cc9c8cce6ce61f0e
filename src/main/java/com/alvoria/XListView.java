package com.alvoria;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * XListView has added pull down to refresh and pull up to load more
 * 
 * To use this class, you should call method XListView.setXListViewListener() at
 * first
 * 
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Pull down to refresh and pull up to load more. The header and footer are fixed list items
	 * whose height or margin is animated.
	 */
	private final static String TAG = "XListView";

	/**
	 * Finger movement is divided by this before it reaches the header or footer. A 90px drag grows
	 * the header by 50px.
	 */
	private final static float OFFSET_RADIO = 1.8f; // support iOS like pull
	private final static int PULL_LOAD_MORE_DELTA = 50; // when pull up > 50px
														// at bottom, trigger
														// load more.
	private final static int SCROLL_DURATION = 400; // scroll back duration
	/**
	 * Tells computeScroll whether mScroller drives the header height or the footer margin.
	 */
	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false; // is refreashing.
	private XListViewHeader mHeaderView;
	private XListViewFooter mFooterView;
	private XListViewScaleImageView mScaleImageView;
	/**
	 * -1 means no ACTION_DOWN has been seen since the last release. Moves are ignored until the
	 * next down.
	 */
	private float mLastY = -1; // save event y
	private Scroller mScroller; // used for scroll back
	private OnScrollListener mScrollListener; // user's scroll listener

	private boolean mPullLoading;
	private boolean mEnablePullLoad = true;
	private int mTotalItemCount;

	private int mScrollBack;

	private BaseAdapter mAdapter;

	/**
	 * The measured height of the header content, set on the first global layout. It is 0 until
	 * then, so any visible header counts as pulled far enough.
	 */
	private int PULL_REFREASH_DETAL;

	private IXListViewListener mListViewListener;

	private XListViewTouchEventToggle mTouchToggle;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
		Log.d(TAG, "constructor");
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// XListView need the scroll event, and it will dispatch the event to
		// user's listener (as a proxy).
		super.setOnScrollListener(this);
		// init header view
		mHeaderView = new XListViewHeader(context);
		addHeaderView(mHeaderView);

		// init footer view
		mFooterView = new XListViewFooter(context);

		// footer view must be added before setAdapter.
		addFooterView(mFooterView);
		setFooterDividersEnabled(false);
		
		// Runs once and then removes itself, so later layouts do not change the threshold.
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				PULL_REFREASH_DETAL = mHeaderView.getHeaderViewContent().getHeight();
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	public void setLastRefreshTime(long time) {
		mHeaderView.setLastRefreshTime(time);
	}

	/**
	 * enable or disable pull down to refresh feature.
	 * 
	 * @param enable
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (mEnablePullRefresh) {
			mHeaderView.show();
		} else { // disable, hide the header
			mHeaderView.hide();
		}
	}
	
	/**
	 * Unlike setPullRefreshEnable, this shows the header with its content hidden.
	 */
	public void setPullRefreshState(boolean enable) {
		mEnablePullRefresh = enable;
		if (mEnablePullRefresh) { // enable, show the header without its content
			mHeaderView.show();
			mHeaderView.hideContent();
		} else {
			mHeaderView.hide();
		}
	}

	/**
	 * enable or disable pull up to load more feature.
	 * 
	 * @param enable
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterView.setOnClickListener(null);
		} else {
			// When loading is enabled, a tap on the footer starts a load without any pull.
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void setPullScaleImageView(XListViewScaleImageView scaleImageView) {
		mScaleImageView = scaleImageView;
	}

	/**
	 * set touchEvent listener
	 * @param touchToggle touchToggle
	 */
	public void setTouchEventToggle(XListViewTouchEventToggle touchToggle) {
		mTouchToggle = touchToggle;
	}

	/**
	 * Opens the header to its full content height and starts a refresh from code.
	 */
	public void showRefreashHeader() {
		mHeaderView.setVisiableHeight(PULL_REFREASH_DETAL);
		this.setSelection(0);
		mHeaderView.calculateRefreshTime();
		startRefreash();
	}

	/**
	 * 开始刷新
	 */
	public void startRefreash() {
		// There is no guard against an ongoing refresh, so onRefresh fires on every call.
		mPullRefreshing = true;
		
		isPullRefreasRequst = true;

		// refreshing state
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);

		if (mListViewListener != null) {
			isPullRefreasRequst = true;
			mListViewListener.onRefresh();
		}
	}

	/**
	 * reset header view's height.
	 */
	public void stopRefresh() {
		// Clearing isPullRefreasRequst allows the next pull to refresh. Because mPullRefreshing is
		// already false, the header then scrolls back to 0.
		mPullRefreshing = false;
		
		isPullRefreasRequst = false;

		resetHeaderHeight();
	}

	private void startLoadMore() {
		mPullLoading = true;
		
		// loading state
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			// The request flag is set only when a listener exists, so without one every release
			// past the threshold starts again.
			isPullLoadMoreRequst = true;
			mListViewListener.onLoadMore();
		}
	}
	public void stopLoadMore() {
		mPullLoading = false;
		
		isPullLoadMoreRequst = false;
		// normal state
		mFooterView.setState(XListViewFooter.STATE_NORMAL);
	}

	/**
	 * The delta may be negative, which shrinks the header. The header is "ready" once it is taller
	 * than its content.
	 */
	private void updateHeaderStatus(float delta) {
		if (mEnablePullRefresh) {
			mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
			if (!mPullRefreshing) { // 未处于刷新状态，更新箭头
				if (mHeaderView.getVisiableHeight() > PULL_REFREASH_DETAL) {
					mHeaderView.setState(XListViewHeader.STATE_READY); // ready
				} else {
					mHeaderView.setState(XListViewHeader.STATE_NORMAL); // normal
				}
				setSelection(0); // scroll to top each time.
			}
		}
	}

	/**
	 * reset header view's height.
	 */
	private void resetHeaderHeight() {
		// While refreshing, a header taller than its content settles back to the content height.
		// For example, 150 with a content height of 100 scrolls by -50. Otherwise the header
		// collapses to 0.
		if (mEnablePullRefresh) {
			int height = mHeaderView.getVisiableHeight();
			if (height == 0) // not visible.
				return;
			// mRefreshing and header isn't shown fully. do nothing.
			if (mPullRefreshing && height <= PULL_REFREASH_DETAL) {
				return;
			}
			int finalHeight = 0; // default: scroll back to dismiss header.
			// is refreashing, just scroll back to show all the header.
			if (mPullRefreshing && height > PULL_REFREASH_DETAL) {
				finalHeight = PULL_REFREASH_DETAL;
			}
			mScrollBack = SCROLLBACK_HEADER;
			mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
			// trigger computeScroll
			invalidate();
		}
	}

	private void updateFooterStatus(float delta) {
		if (!mEnablePullLoad) {
			return;
		}
		// A positive delta (pulling up) increases the bottom margin, which is how far the footer
		// is lifted.
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (!mPullLoading) {
			if (height > PULL_LOAD_MORE_DELTA) {
				mFooterView.setState(XListViewFooter.STATE_READY); // ready
			} else {
				mFooterView.setState(XListViewFooter.STATE_NORMAL); // normal
			}
		}
		mFooterView.setBottomMargin(height);
	}

	/**
	 * reset bottom height.
	 */
	private void resetFooterHeight() {
		if (!mEnablePullLoad) {
			return;
		}
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	/**
	 * If the scale image or the toggle claims the event, a refresh is requested, and the event
	 * never reaches the ListView or the pull logic.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = true;
		if (mScaleImageView != null && mScaleImageView.treatActionEvent(ev)) {
			refreash();
		} else if (mTouchToggle != null && mTouchToggle.treatActionEvent(ev)) {
			refreash();
		} else {
			treatPullRefreashEvent(ev);
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}

	/**
	 * Guarded by isPullRefreasRequst and calls onRefresh directly, without changing the header
	 * state or mPullRefreshing.
	 */
	private void refreash() {
		if (mListViewListener != null && !isPullRefreasRequst ) {
			isPullRefreasRequst = true;
			mListViewListener.onRefresh();
		}
	}

	/**
	 * Raw screen Y is used, so resizing the header under the finger does not shift the reference
	 * point.
	 */
	private void treatPullRefreashEvent(MotionEvent ev) {
		final float deltaY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();

			break;

		case MotionEvent.ACTION_MOVE:

			if (mLastY < 0) {
				return;
			}
			deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			
			// The header is checked first, so a list that shows both its first and last item only
			// moves the header.
			if (getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				// the first item is showing, header has shown or pull down.
				updateHeaderStatus(deltaY / OFFSET_RADIO);
				mHeaderView.calculateRefreshTime();
				invokeOnScrolling(); 
			} else if (getLastVisiblePosition() == mTotalItemCount - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// last item, already pulled up or want to pull up.
				updateFooterStatus(-deltaY / OFFSET_RADIO);
			}
			break;
		// Up, cancel and any other action count as a release.
		default:
			mLastY = -1; // reset
			if (getFirstVisiblePosition() == 0) {
				// invoke refresh
				if (mEnablePullRefresh && !isPullRefreasRequst && mHeaderView.getVisiableHeight() > PULL_REFREASH_DETAL) {
					startRefreash();
				}
				resetHeaderHeight();
			}
			// mTotalItemCount includes the header and footer, so this position is the footer.
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				// invoke load more.
				if (mEnablePullLoad && !isPullLoadMoreRequst && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		
		super.setAdapter(adapter);
		// The adapter must be a BaseAdapter. Otherwise the cast throws after super.setAdapter has
		// already run.
		mAdapter = (BaseAdapter) adapter;
	}
	
	private boolean isPullLoadMoreRequst;
	private boolean isPullRefreasRequst;
	private boolean isScrolling;

	public boolean isScrolling() {
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
		
		// A fling past position 1 resets the scale image.
		if(scrollState == SCROLL_STATE_FLING && mScaleImageView != null && getFirstVisiblePosition() > 1) {
			mScaleImageView.resetImageStatus();
		}
		
		if (scrollState!=OnScrollListener.SCROLL_STATE_IDLE) {
			isScrolling = true;
		} else{
			isScrolling = false;
		}
	}

	/**
	 * 移动之后调用
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Kept for the last-item tests in treatPullRefreashEvent.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void computeScroll() {
		// postInvalidate keeps computeScroll running until the scroller finishes. Each step also
		// notifies an OnXScrollListener.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
			invokeOnScrolling();
		}
		super.computeScroll();
	}

	private void invokeOnScrolling() {
		if (mScrollListener instanceof OnXScrollListener) {
			OnXScrollListener l = (OnXScrollListener) mScrollListener;
			l.onXScrolling(this);
		}
	}

	/**
	 * The ListView's own listener stays this class, which forwards every event to l.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	/**
	 * you can listen ListView.OnScrollListener or this one. it will invoke
	 * onXScrolling when header/footer scroll back.
	 */
	public interface OnXScrollListener extends OnScrollListener {
		public void onXScrolling(View view);
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Returning true means the event was handled: the list requests a refresh and drops the event.
	 */
	public interface XListViewTouchEventToggle {
		public boolean treatActionEvent(MotionEvent event);
	}
}
