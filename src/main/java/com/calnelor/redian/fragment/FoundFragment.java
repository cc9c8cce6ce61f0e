/*
 * Shows a scrollable feed of discovery topics under a header view, and opens a detail screen when
 * a row is tapped. YKDiscoveryLoader owns the items and does the loading. The fragment asks it to
 * refresh or load more and, in each callback, redraws the adapter, shows or hides the list and the
 * no-network panel, and stops the spinner or footer. YKTopicReadStore keeps the IDs of opened
 * topics so rows can be greyed as read, and the last successful refresh time is kept in shared
 * preferences. A resume more than an hour after a pause triggers a fresh load.
 */
package com.calnelor.redian.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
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
import com.alvoria.XListViewFoundHeader;
import com.calnelor.fmyoudian.R;
import com.calnelor.redian.AppContext;
import com.calnelor.redian.activity.DetailActivity;
import com.calnelor.redian.activity.YKDiscoveryLoader;
import com.calnelor.redian.activity.YKRecommendationLoaderCallback;
import com.calnelor.redian.controls.RoundImageViewByXfermode;
import com.calnelor.redian.drawer.HomeFragment;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKDiscovery;
import com.calnelor.redian.model.data.YKImage;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.model.data.YKUser;
import com.calnelor.redian.model.image.Callback;
import com.calnelor.redian.model.image.MultiMediaType;
import com.calnelor.redian.model.image.YKImageManager;
import com.calnelor.redian.model.image.YKImageTask;
import com.calnelor.redian.model.image.YKMemoryImage;
import com.calnelor.redian.model.image.YKMultiMediaObject;
import com.calnelor.redian.model.image.YKMultiMediaView;
import com.calnelor.redian.utils.ToastUtils;
import com.calnelor.redian.utils.YKTopicReadStore;

import java.util.ArrayList;

public class FoundFragment extends Fragment implements XListView.IXListViewListener {

	private XListView mListView;
	private MyAdapter mAdapter;
	private ArrayList<YKDiscovery> mList;
	private XListViewFoundHeader mFoundHeaderView;
	/**
	 * Receives whether the loader reports new items after a successful refresh, and is told to
	 * hide that mark on pause.
	 */
	private HomeFragment.onRefreshListener refreshListener;
	/**
	 * Wall-clock milliseconds of the last onPause; it stays 0 until the first pause, which
	 * onResume uses to skip the staleness check.
	 */
	private long time;
	private ImageView mRefreshImg;
	private RelativeLayout mNoNetLayout;

	private final static int REQUEST_CODE_OPEN_CONTENT = 10000;

	/**
	 * Adapter index of the row last opened; onActivityResult sets it to -1 once handled so a later
	 * result marks nothing.
	 */
	private int mOpenContentPosition;

	private YKTopicReadStore mReadStore;
	private YKDiscoveryLoader mDiscoveryLoader;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read state is kept under its own "found" store, so it stays apart from other lists' read
		// marks.
		mReadStore = new YKTopicReadStore(getActivity(), "found");
		
		mDiscoveryLoader = new YKDiscoveryLoader();
		// init must come first because it looks up the list and the no-network panel that the
		// later steps and the callbacks touch.
		init();
		loadData();
		initView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_found, container, false);
		return view;
	}

	public void setOnRefreshListener(HomeFragment.onRefreshListener listener){
		this.refreshListener = listener;
	}
	
	
	private void loadData(){
		// Only when the first load completes does the refresh in getData start, and it passes
		// false so the list is not scrolled back to the top.
		mDiscoveryLoader.loadData(new YKRecommendationLoaderCallback() {

			@Override
			public void onComplete(YKResult result) {
				getData(false);
			}
			
			
		});
	}
	
	// 初始化组件
	private void init() {
		mListView = (XListView) getActivity().findViewById(R.id.found_list);
		mNoNetLayout = (RelativeLayout) getActivity().findViewById(
				R.id.found_no_net_layout);
		// Tapping the no-network panel retries the whole load and also reloads the header's own
		// data.
		mNoNetLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
				mFoundHeaderView.reloadData(getActivity());
			}
		});
	}

	// 初始化ListView
	private void initView() {
		mFoundHeaderView = new XListViewFoundHeader(getActivity());
		mListView.addHeaderView(mFoundHeaderView);

		// Hands the header to the list so touches can be switched between them.
		mListView.setTouchEventToggle(mFoundHeaderView);

		mListView.setLastRefreshTime(loadRefreshTime());

		// Pull-to-refresh is off here, so onRefresh is not started by the list's pull gesture;
		// only the load-more footer is on.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		mAdapter = new MyAdapter();
		// The adapter keeps the list reference returned by the loader at this moment and reads
		// rows from it.
		mAdapter.setData(mDiscoveryLoader.getData());
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int headCount = mListView.getHeaderViewsCount();
				// List positions include header views. With one header, tapping position 3 opens
				// adapter item 2.
				int i = position - headCount;
				mOpenContentPosition = i;
				Intent it = new Intent(getActivity(),
						DetailActivity.class);
				YKDiscovery discovery = mDiscoveryLoader.get(i);
				if (discovery != null) {
					YKTopic topic = discovery.getTopic();
					YKDiscovery discoveris = mList.get(i);
					// The topic is marked read and saved to file before the detail screen opens,
					// so the grey title survives a restart.
					mReadStore.putReadData(discoveris.getID());
					mReadStore.saveDataToFile(getActivity());
					if (topic != null) {
						it.putExtra("topic", topic);
						it.putExtra("topic_id", topic.getID());
						it.putExtra("showtype", "found");
						startActivityForResult(it, REQUEST_CODE_OPEN_CONTENT);
					}
				}
			}
		});
	}

	private void startAnim() {
		// Looks up the spinner every time and starts a rotation; a linear interpolator keeps the
		// turning speed even through the whole loop.
		mRefreshImg = (ImageView) getActivity().findViewById(
				R.id.found_refresh_img);
		mRefreshImg.setVisibility(View.VISIBLE);
		Animation rotateAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.refresh_img_rotate_anim);
		LinearInterpolator polator = new LinearInterpolator();
		rotateAnim.setInterpolator(polator);
		mRefreshImg.startAnimation(rotateAnim);
	}

	// 获取数据
	private void getData(final boolean isRefreash) {
		System.out.println("fragment_found isResumed = " + this.isResumed());
		System.out.println("fragment_found isVisible = " + this.isVisible());
		// The spinner is shown before the request, and the callback below hides it on success and
		// on failure alike.
		startAnim();
		final long refreashTime = System.currentTimeMillis();
		mDiscoveryLoader.refresh(new YKRecommendationLoaderCallback() {

			@Override
			public void onComplete(YKResult result) {
				if(result.isSucceeded()){
					saveRefreshTime(System.currentTimeMillis());
					// A full page replaces the items, so the size can stay the same while the rows
					// change.
					mAdapter.notifyDataSetChanged();
					// Only a user refresh jumps to the top; the first load passes false and keeps
					// the scroll position.
					if (isRefreash && mAdapter.getCount() > 0) {
						mListView.setSelection(0);
					}
					mListView.setLastRefreshTime(System.currentTimeMillis());
					if(refreshListener != null){
						boolean hasnew = mDiscoveryLoader.hasNew();
						refreshListener.hasNew(hasnew);
					}
					
				}else{
					// A failure shows the network toast only while this fragment is the one the
					// user is looking at.
					if (getUserVisibleHint() ) {
						System.out.println("getUserVisibleHint = " + getUserVisibleHint());
						ToastUtils.showToast(getActivity(), R.layout.net_error_toast_layout);
					}
				}
				
				// Visibility depends on whether the loader holds any items, not on this call's
				// result, so a failed refresh still keeps a cached list on screen.
				if (mDiscoveryLoader.getData() != null
						&& mDiscoveryLoader.getData().size() != 0) {
					mListView.setVisibility(View.VISIBLE);
					mNoNetLayout.setVisibility(View.GONE);
				} else {
					mListView.setVisibility(View.GONE);
					mNoNetLayout.setVisibility(View.VISIBLE);
				}
				onRefreashComplete(refreashTime);
				mRefreshImg.clearAnimation();
				mRefreshImg.setVisibility(View.GONE);
			}
		});
	}



	// 获取更多
	private void getMore() {
		// The size before loading is kept so the callback can tell whether any rows were added.
		final int count = mDiscoveryLoader.getData().size();
		mDiscoveryLoader.loadMore(new YKRecommendationLoaderCallback() {
			
			@Override
			public void onComplete(YKResult result) {
				if(result.isSucceeded()){
					int tmpCount = mDiscoveryLoader.getData().size();
					
					// For example, 20 rows before and 30 after redraws the list; 20 before and 20
					// after shows the no-more-data toast.
					if (count != tmpCount) {
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getActivity(),
								getString(R.string.home_no_more_data),
								Toast.LENGTH_SHORT).show();
					}
				}else{
					if (getUserVisibleHint() ) {
						System.out.println("getUserVisibleHint = " + getUserVisibleHint());
						ToastUtils.showToast(getActivity(), R.layout.net_error_toast_layout);
					}
				}
				// The footer is stopped whatever the result, so it never stays in the loading
				// state.
				onLoadMoreComplete();
			}
		});
	}

	private void onRefreashComplete(long refreashTime) {
		// Only ends the list's refresh state; the time argument is not read.
		mListView.stopRefresh();
	}

	private void onLoadMoreComplete() {
		mListView.stopLoadMore();
	}

	// 保存刷新时间
	private void saveRefreshTime(long time) {
		// Writes to the "test" preferences file that loadRefreshTime reads; commit writes the
		// value before it returns.
		SharedPreferences mySharedPreferences = AppContext.getInstance()
				.getSharedPreferences("test", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putLong("discovery_list_refresh_time", time);
		editor.commit();
	}

	
	private long loadRefreshTime() {
		// -1 is returned when no time was saved or when reading throws, for example if the
		// fragment has no activity.
		long refreshTime = -1;
		try {
			refreshTime = getActivity().getSharedPreferences("test",
					Activity.MODE_PRIVATE).getLong("discovery_list_refresh_time",
							-1);
		} catch (Exception e) {

		}
		return refreshTime;
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the detail screen started on a row tap count, and only while a tapped
		// position is still pending.
		if (requestCode == REQUEST_CODE_OPEN_CONTENT
				&& mOpenContentPosition != -1) {
			mAdapter.setSelectItem(mOpenContentPosition);
			mAdapter.notifyDataSetChanged();
			mOpenContentPosition = -1;
		}
	}

	@Override
	public void onRefresh() {
		// Reloads the header together with the list and passes true so the list returns to the top
		// on success.
		mFoundHeaderView.reloadData(getActivity());
		getData(true);
	}

	@Override
	public void onLoadMore() {
		getMore();// 得到更多
		// The footer stays loading until getMore's callback stops it.
	}

	// 释放资源
	public void releaseData() {
		// The header and read store are dropped and set to null. The loader is released but kept,
		// and the adapter's list is emptied in place.
		if (mFoundHeaderView != null) {
			mFoundHeaderView.releaseData();
			mFoundHeaderView = null;
		}
		if (mReadStore != null) {
			mReadStore.releaseData();
			mReadStore = null;
		}
		if (mDiscoveryLoader != null) {
			mDiscoveryLoader.releaseData();
		}
		if (mList != null) {
			mList.clear();
		}
	}

	/**
	 * Clears the loader's new-items state; the guard makes this a no-op before onActivityCreated
	 * has run.
	 */
	public void resetHasNew(){
		if(mDiscoveryLoader != null){
			mDiscoveryLoader.resetHasNew();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Records when the user left so onResume can measure the time away.
		time = System.currentTimeMillis();
		if (refreshListener != null) {
			refreshListener.hideHasNew();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads if the pause lasted over one hour, which is 3,600,000 ms. For example, a resume
		// 3,700,000 ms after the pause refreshes, while 10 minutes does not.
		long time_lag = System.currentTimeMillis() - time;
		long hour = 60 *60 *1000;
		if(time != 0){
			if (time_lag > hour) {
				getData(true);
			}
		}

	}

	// 自定义Adapter
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row IDs are just positions; no stable IDs come from the items.
			return position;
		}

		public void setSelectItem(int selectItem) {
			// Only sets the flag on the item; the caller must call notifyDataSetChanged to grey
			// the row.
			mList.get(selectItem).setIsRead(true);
		}

		public void setData(ArrayList<YKDiscovery> list) {
			// Swaps the backing list without notifying; initView calls this before the adapter is
			// attached to the list.
			mList = list;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows are inflated once and their child views cached in a ViewHolder tag; reused
			// rows read the cached holder back.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.found_fragment_item, null);
				viewHolder = new ViewHolder();
				viewHolder.head = (RoundImageViewByXfermode) convertView
						.findViewById(R.id.found_fragment_user_img);
				viewHolder.author = (TextView) convertView
						.findViewById(R.id.found_fragment_author);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.found_fragment_title);
				viewHolder.subTitle = (TextView) convertView
						.findViewById(R.id.found_fragment_subtitle);
				viewHolder.image = (YKMultiMediaView) convertView
						.findViewById(R.id.found_fragment_img);
				viewHolder.imageMask = convertView.findViewById(R.id.found_image_mask);
				viewHolder.mHotImage = (ImageView)convertView.findViewById(R.id.hot_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			System.out.println("found position = " + position);
			YKDiscovery discovery = mList.get(position);
			YKTopic topic = discovery.getTopic();
			YKUser owner = topic.getMuser();
			YKImage image = topic.getmThumbnail();
			// A row is also treated as read when its ID is in the saved read store, which covers
			// items opened in an earlier session.
			if (mReadStore.isExsit(discovery.getID())) {
				discovery.setIsRead(true);
			}

			if (discovery.isIsRead()) {
				// Read titles are drawn light grey, 0xFFC7C7C7; unread ones are black.
				viewHolder.title.setTextColor(0xFFC7C7C7);
			} else {
				viewHolder.title.setTextColor(Color.BLACK);
			}

			if (!TextUtils.isEmpty(owner.getName())) {
				viewHolder.author.setText(owner.getName());
			}
			if (!TextUtils.isEmpty(topic.getmTitle())) {
				viewHolder.title.setText(topic.getmTitle());
			}
			// Popularity is a number, so it is joined to "" to get text and not passed as a
			// resource ID.
			viewHolder.subTitle.setText("" + topic.getMpopularity());

			final RoundImageViewByXfermode mUserImg = viewHolder.head;
			// The head remembers its topic, so an avatar that arrives after the row was reused for
			// another topic is dropped.
			mUserImg.setTag(topic);

			// The default avatar is set first so a reused row never shows the previous topic's
			// face while the new one loads.
			mUserImg.setImageResource(R.drawable.default_user_head);
			
			// While the list scrolls, images are not requested: the thumbnail gets a null URL and
			// the avatar stays the default until a later bind.
			if (mListView.isScrolling()) {
				viewHolder.image.setUrl(null,false);
				mUserImg.setImageResource(R.drawable.default_user_head);
			} else {
				viewHolder.image.setUrl(image.getmURL(),false);
				YKImageManager.getInstance().requestImage(owner.getmAvatar().getmHeadUrl(), true, new Callback() {
					
					@Override
					public void callback(YKImageTask task,
							YKMultiMediaObject bitmap) {
						if (mUserImg.getTag() != topic) {
							return;
						}
						if (bitmap != null) {
							MultiMediaType type = bitmap.getType();
							// Only a plain in-memory image is shown as the avatar; GIFs, other
							// types and a null result all fall back to the default head.
							if(type == MultiMediaType.IMAGE){
						    	YKMemoryImage image = (YKMemoryImage)bitmap;
						    	Bitmap img = image.getBitmap();
						    	mUserImg.setImageBitmap(img);
							}else if(type == MultiMediaType.GIF){
								mUserImg.setImageResource(R.drawable.default_user_head);
							}else{
								mUserImg.setImageResource(R.drawable.default_user_head);
							}
						} else {
							mUserImg.setImageResource(R.drawable.default_user_head);
						}
					
						
					}
				});
			}

			return convertView;
		}
	}

	// 自定义ViewHolder，用于优化ListView
	private static class ViewHolder {
		private RoundImageViewByXfermode head;
		private TextView author;
		private TextView title;
		private TextView subTitle;
		private YKMultiMediaView image;
		private View imageMask;
		private ImageView mHotImage;
	}

}
