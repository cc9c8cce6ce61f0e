/*
 * Shows a list of recommended topics inside a fragment, with the first topic in a scaling header
 * and the rest as list rows, all read from one shared YKRecommendationLoader. Loading starts when
 * the activity is created, and each refresh callback rebinds the header and rows, toggles a
 * no-network panel and stops a rotating refresh image. Opening a topic marks its ID in a
 * YKTopicReadStore that is saved to a file, and the adapter greys the titles of topics found
 * there. The last refresh time is kept in shared preferences, and coming back after more than an
 * hour away triggers a new refresh.
 */
package com.calnelor.redian.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvoria.XListView;
import com.alvoria.XListViewJingScaleHeader;
import com.calnelor.fmyoudian.R;
import com.calnelor.redian.AppContext;
import com.calnelor.redian.activity.DetailActivity;
import com.calnelor.redian.activity.PersonalMediaActivity;
import com.calnelor.redian.activity.YKRecommendationLoader;
import com.calnelor.redian.activity.YKRecommendationLoaderCallback;
import com.calnelor.redian.controls.RoundImageViewByXfermode;
import com.calnelor.redian.drawer.HomeFragment;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKImage;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.model.data.YKUser;
import com.calnelor.redian.model.image.Callback;
import com.calnelor.redian.model.image.YKImageManager;
import com.calnelor.redian.model.image.YKImageTask;
import com.calnelor.redian.model.image.YKMemoryImage;
import com.calnelor.redian.model.image.YKMultiMediaObject;
import com.calnelor.redian.model.image.YKMultiMediaView;
import com.calnelor.redian.utils.AppUtil;
import com.calnelor.redian.utils.ToastUtils;
import com.calnelor.redian.utils.YKTopicReadStore;

public class JingFragment extends Fragment implements XListView.IXListViewListener {
	private XListViewJingScaleHeader mScaleHeader;

	/**
	 * The request code under which openTopic starts the detail screen; onActivityResult acts only
	 * on results carrying it.
	 */
	private static final int REQUEST_CODE_OPEN_CONTENT = 10000;
	private YKRecommendationLoader mLoader;

	private JingFragment mContext;
	private XListView mListView;

	private JingFragmentAdapter mAdapter;

	private ImageView mRefreshImg; // 刷新动画view
	/**
	 * The read-topic IDs, kept under the "jing" key; the header and every row check them when
	 * binding.
	 */
	private YKTopicReadStore mReadStore;

	// 当前网络状况view
	private RelativeLayout mNoNetLayout;

	/** 刷新监听 */
	private HomeFragment.onRefreshListener refreshListener;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The read store must exist before init, because the adapter's setData and getView query
		// it; initView must also run before init, which configures the list it looks up.
		mReadStore = new YKTopicReadStore(getActivity(), "jing");
		initView();
		mLoader = new YKRecommendationLoader();
		loadData();
		init();

		
	}

	public void setOnRefreshListener(HomeFragment.onRefreshListener listener) {
		refreshListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_recommendation, container,
				false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Notifying the adapter redraws every row where the list stands, so a topic marked read in
		// openTopic shows its read title color on return.
		if (requestCode == REQUEST_CODE_OPEN_CONTENT) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Asks the loader for its initial data; once that finishes, getData(false) refreshes without
	 * scrolling to the top. The no-network panel calls this again on tap.
	 */
	private void loadData() {
		mLoader.loadData(new YKRecommendationLoaderCallback() {
			@Override
			public void onComplete(YKResult result) {
				getData(false);
			}
		});
	}

	private void initView() {
		mListView = (XListView) getActivity().findViewById(
				R.id.recommendation_lv);
		mNoNetLayout = (RelativeLayout) getActivity().findViewById(
				R.id.jing_no_net_layout);
		mNoNetLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
			}
		});
	}

	private void init() {
		// loadRefreshTime returns -1 when nothing has been saved yet.
		mListView.setLastRefreshTime(loadRefreshTime());
		mListView.setPullLoadEnable(true);
		// Pull-to-refresh is off, so the list only offers pull-to-load-more at the bottom.
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		mListView.setDivider(null);

		// 头部scale
		mScaleHeader = new XListViewJingScaleHeader(getActivity());
		// The header must exist before mAdapter.setData below, which binds topic 0 into it.
		mListView.addHeaderView(mScaleHeader);
		mListView.setPullScaleImageView(mScaleHeader.getXListViewScaleImageView());

		mAdapter = new JingFragmentAdapter(mContext,
				getActivity().getLayoutInflater());
		mAdapter.setData();
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int posinion, long arg3) {
				// Topic 0 belongs to the header, and row r shows topic r+1. With H header views,
				// tapping the last header gives pos = -1 and topic 0, while tapping the first row
				// gives pos = 0 and topic 1, matching getView.
				boolean isHeader = posinion < mListView.getHeaderViewsCount();
				int pos = posinion - mListView.getHeaderViewsCount();
				YKTopic mTopic = mLoader.getTopic(pos + 1);

				openTopic(pos, mTopic, isHeader);
			}
		});
	}

	/**
	 * The refresh image is looked up again on every call, and getData's callback relies on this
	 * having set mRefreshImg before it clears the animation.
	 */
	private void startAnim() {
		mRefreshImg = (ImageView) getActivity().findViewById(
				R.id.recommendation_img);
		System.out.println("jing fragment mRefreshImg------------"
				+ mRefreshImg);
		mRefreshImg.setVisibility(View.VISIBLE);
		Animation rotateAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.refresh_img_rotate_anim);
		// A linear interpolator keeps the rotation at a constant speed instead of easing in and
		// out.
		LinearInterpolator polator = new LinearInterpolator();
		rotateAnim.setInterpolator(polator);
		mRefreshImg.startAnimation(rotateAnim);
	}

	/**
	 * The read mark is written to the store file before the detail screen opens, so it persists
	 * even if the app is closed there. The header's read look is only updated directly when the
	 * tap was on the header.
	 */
	private void openTopic(int position, YKTopic topic, boolean isHeader) {
		if (topic != null) {
			mReadStore.putReadData(topic.getID());
			mReadStore.saveDataToFile(getActivity());
			topic.setIsRead(true);

			if (isHeader)
				mScaleHeader.updateIsRead(true);
			Intent it = new Intent(getActivity(), DetailActivity.class);
			if (topic != null) {
				it.putExtra("topic", topic);
				it.putExtra("topic_id", topic.getID());
                it.putExtra("showtype", "jing");
                startActivityForResult(it, REQUEST_CODE_OPEN_CONTENT);
			}
		}
	}

	/**
	 * Shows the spinner, then refreshes through the loader; the callback always stops the list's
	 * refresh state and hides the spinner, whether the request succeeded or failed.
	 */
	public void getData(final boolean isRefreash) {
		System.out.println("fragment_jing isResumed = " + isResumed());
		System.out.println("fragment_jing isVisible = " + isVisible());
		startAnim();
		final long refreashTime = System.currentTimeMillis();
		System.out.println("do post for get data");
		mLoader.refresh(new YKRecommendationLoaderCallback() {

			@Override
			public void onComplete(YKResult aResult) {
				mListView.stopRefresh();
				if (aResult.isSucceeded()) {
					saveRefreshTime(System.currentTimeMillis());
					// The header and rows are rebound after every refresh that holds topics, since a
					// new package may have as many topics as the last; a failed or empty refresh
					// keeps the current content.
					if (mLoader.getTopicCount() > 0) {
						mAdapter.setData();
					}

					// Only a user-triggered or time-triggered refresh (true) jumps back to the
					// top; the initial load leaves the position alone.
					if (isRefreash && mAdapter.getCount() > 0) {
						mListView.setSelection(0);
					}
					mListView.setLastRefreshTime(System.currentTimeMillis());

				} else {
					ToastUtils.showToast(getActivity(),
							R.layout.net_error_toast_layout);
				}
				// The empty check runs after both success and failure, so a failed first load with
				// no data shows the tappable no-network panel instead of an empty list.
				if (mLoader.getRecommendationsData() == null
						|| mLoader.getRecommendationsData().size() == 0) {
					mListView.setVisibility(View.GONE);
					mNoNetLayout.setVisibility(View.VISIBLE);
				} else {
					mListView.setVisibility(View.VISIBLE);
					mNoNetLayout.setVisibility(View.GONE);
				}
				onRefreashComplete(refreashTime);
				mRefreshImg.clearAnimation();
				mRefreshImg.setVisibility(View.GONE);
			}
		});
	}

	public void getMore() {
		// The size before loading is captured so the callback can tell whether any new items
		// arrived.
		final int count = mLoader.getRecommendationsData().size();
		mLoader.loadMore(new YKRecommendationLoaderCallback() {

			@Override
			public void onComplete(YKResult aResult) {

				if (aResult.isSucceeded()) {
					int tmpCount = mLoader.getRecommendationsData().size();
					// A successful call that adds nothing, for example 20 items before and 20
					// after, is reported as having no more data rather than as an error.
					if (count != tmpCount) {
						mAdapter.notifyDataSetChanged();
					} else {
						// 加载更多无数据，提示用户
						Toast.makeText(getActivity(),
								getString(R.string.home_no_more_data),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// 加载更多接口调用失败，弹提示
					ToastUtils.showToast(getActivity(),
							R.layout.net_error_toast_layout);
				}
				onLoadMoreComplete();
			}
		});
	}

	/**
	 * Stored in the "test" preferences under the same key that loadRefreshTime reads.
	 */
	private void saveRefreshTime(long time) {
		SharedPreferences mySharedPreferences = AppContext.getInstance()
				.getSharedPreferences("test", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putLong("home_list_refresh_time", time);
		editor.commit();
	}

	private void onRefreashComplete(long refreashTime) {
		mListView.stopRefresh();
	}

	private void onLoadMoreComplete() {
		mListView.stopLoadMore();
	}

	private long loadRefreshTime() {
		// -1 is returned when the key is missing or the lookup throws, for example when the
		// fragment is not attached and getActivity returns null.
		long time = -1;
		try {
			SharedPreferences mySharedPreferences = getActivity()
					.getSharedPreferences("test", Activity.MODE_PRIVATE);
			time = mySharedPreferences.getLong("home_list_refresh_time", -1);
		} catch (Exception e) {

		}
		return time;
	}

	/**
	 * Refreshes this list with a scroll to the top, then tells the external listener, if one is
	 * set.
	 */
	@Override
	public void onRefresh() {
		getData(true);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		getMore();
	}

	/**
	 * Releases the header and read store and drops their references; the loader is released but
	 * stays referenced.
	 */
	public void releaseData() {
		if (mScaleHeader != null) {
			mScaleHeader.releaseData();
			mScaleHeader = null;
		}
		if (mReadStore != null) {
			mReadStore.releaseData();
			mReadStore = null;
		}
		if (mLoader != null) {
			mLoader.releaseData();
		}
	}

	/**
	 * Binds the loader's topics to list rows, shifted by one, since topic 0 is shown in the header
	 * instead.
	 */
	private class JingFragmentAdapter extends BaseAdapter {
		private LayoutInflater minflater;
		private ViewHolder viewHolder = null;

		public JingFragmentAdapter(JingFragment context,
				LayoutInflater minflater) {
			this.minflater = minflater;
		}

		@Override
		public int getCount() {
			// With 10 topics loaded the list has 9 rows (topics 1 to 9); with none it has 0 rather
			// than -1.
			return mLoader.getTopicCount() > 0 ? mLoader.getTopicCount() - 1
					: 0;
		}

		@Override
		public Object getItem(int position) {
			return mLoader.getTopic(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and their child views cached in a ViewHolder tag, so recycled
			// rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = minflater.inflate(
						R.layout.jing_fragment_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.smallImage = (YKMultiMediaView) convertView
						.findViewById(R.id.jing_small_pic_img);
				viewHolder.smallHead = (RoundImageViewByXfermode) convertView
						.findViewById(R.id.jing_small_pic_user_img);
				viewHolder.smallUserName = (TextView) convertView
						.findViewById(R.id.jing_small_pic_author);
				viewHolder.smallTitle = (TextView) convertView
						.findViewById(R.id.jing_small_pic_title);
				viewHolder.smallSubTitle = (TextView) convertView
						.findViewById(R.id.jing_small_pic_subtitle);
				viewHolder.smallPicMask = convertView
						.findViewById(R.id.jing_small_pic_image_mask);
				viewHolder.smallUserMask = convertView
						.findViewById(R.id.jing_small_pic_user_image_mask);
				viewHolder.timeText = (TextView) convertView
						.findViewById(R.id.jing_item_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
            // Row position is offset by one to skip the header's topic 0.
            final YKTopic topic = mLoader.getTopic(position+1);
			YKUser owner = topic.getMuser();
			YKImage image = topic.getmThumbnail();
			System.out.println("time = " + topic.getmRecommentationTime());
			// A recommendation time of zero or less hides the time label, so a recycled row
			// doesn't keep the previous topic's date.
			if (topic.getmRecommentationTime() > 0) {
				viewHolder.timeText.setVisibility(View.VISIBLE);
				long time = topic.getmRecommentationTime();
				String date = AppUtil.timestampToString((int) time);
				viewHolder.timeText.setText(date);
			} else {
				viewHolder.timeText.setVisibility(View.GONE);
			}
			// The store only ever sets the read flag here; a topic already flagged stays read even
			// if the store doesn't list it.
			if (mReadStore.isExsit(topic.getID())) {
				topic.setIsRead(true);
			}
			
			// Read titles are drawn in light grey, unread ones in opaque black.
			if (topic.isIsRead()) {
				viewHolder.smallTitle
						.setTextColor(0xffc7c7c7);
			} else {
				viewHolder.smallTitle
						.setTextColor(0xff000000);
			}

			// An empty owner name falls back to a fixed placeholder name.
			if (!TextUtils.isEmpty(owner.getName())) {
				viewHolder.smallUserName.setText(owner.getName());
			} else {
				viewHolder.smallUserName.setText("佚名");
			}

			if (!TextUtils.isEmpty(topic.getmTitle())) {
				viewHolder.smallTitle.setText(topic.getmTitle());
			}

			final RoundImageViewByXfermode mUserImg = viewHolder.smallHead;
			// The head remembers its topic, so an avatar that arrives after the row was reused for
			// another topic is dropped.
			mUserImg.setTag(topic);
			// While the list is scrolling, rows get the default head and no thumbnail URL, so no
			// image loads start for rows that are only flying past.
			if (mListView.isScrolling()) {
				mUserImg.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.default_user_head));
				viewHolder.smallImage.setUrl(null, false);
			} else {
				viewHolder.smallImage.setUrl(image.getmURL(), false);
			    YKImageManager.getInstance().requestImage(owner.getmAvatar().getmHeadUrl(), true,
                        new Callback() {

                            @Override
                            public void callback(YKImageTask task,
                                    YKMultiMediaObject bitmap) {
                                if (mUserImg.getTag() != topic) {
                                    return;
                                }
                                // GIFs and failed loads both fall back to the default head; any
                                // other result is taken to be a YKMemoryImage holding a bitmap.
                                if (bitmap != null && !bitmap.isGif()) {
                                    YKMemoryImage image = (YKMemoryImage) bitmap;
                                    Bitmap mbitmap = image.getBitmap();
                                    mUserImg.setImageBitmap(mbitmap);
                                } else {
                                    mUserImg.setImageResource(R.drawable.default_user_head);
                                }
                            }
                        });
			}
			// Tapping the avatar opens the owner's media screen for this row's topic, not the
			// topic detail.
			mUserImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 Intent intent=new Intent(getActivity(),PersonalMediaActivity.class);
					 intent.putExtra("topic",  topic);
					 startActivity(intent); 
				}
			});

			return convertView;
		}

		/**
		 * Binds topic 0 to the scaling header, sets its read look from the store and redraws the
		 * rows. If the loader has no topic 0, nothing changes.
		 */
		public void setData() {
			YKTopic topic = mLoader.getTopic(0);
			if (topic != null) {
				mScaleHeader.setData(topic, mAdapter);
				if (mReadStore.isExsit(topic.getID())) {
					mScaleHeader.updateIsRead(true);
				} else {
					mScaleHeader.updateIsRead(false);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Caches one row's child views; the two mask views and the subtitle are looked up but not set
	 * in getView.
	 */
	private static class ViewHolder {
		YKMultiMediaView smallImage;
		RoundImageViewByXfermode smallHead;
		TextView smallTitle, smallSubTitle, smallUserName;
		View smallPicMask, smallUserMask;
		TextView timeText;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Records when the fragment left the foreground, so onResume can measure the time away.
		time = System.currentTimeMillis();
		System.out.println("fragment----jing----onPause------- time = " + time);

	}

	/**
	 * Zero until the first onPause, which stops the one-hour check from firing on the first
	 * resume.
	 */
	private long time;

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("fragment----jing----onResume------ time = " + time);
		long time_lag = System.currentTimeMillis() - time;
		System.out.println("fragment--------onResume------ time = " + time_lag);
		System.out.println("fragment----------------------------------------------------");
		long hour = 60 * 60 * 1000L;

		// An hour is 3,600,000 ms. For example, paused at T and resumed at T + 3,700,000, the gap
		// exceeds an hour, so the list refreshes and scrolls to the top.
		if (time != 0 && time_lag > hour) {
			getData(true);
		}
	}
}
