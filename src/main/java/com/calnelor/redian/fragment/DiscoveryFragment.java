/*
 * Shows a pull-to-refresh, load-more list of YKDiscovery items from a YKDiscoveryLoader below a
 * DiscoveryHeaderView, and opens DetailActivity for a tapped row. onCreateView runs init to wire
 * the views, adapter and listeners, then loadData, whose callback starts getData to refresh the
 * loader. getData and getMore redraw the adapter, show toasts or a count banner, and switch
 * between the list and the no-network layout. mList is set once in init from the loader's
 * getData() and is read by both the adapter and the click handler. Read state comes from
 * YKTopicReadStore and the item's isRead flag, and the last refresh time is kept in
 * SharedPreferences.
 */
package com.calnelor.redian.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvoria.XListView;
import com.calnelor.fmyoudian.R;
import com.calnelor.redian.AppContext;
import com.calnelor.redian.activity.DetailActivity;
import com.calnelor.redian.activity.YKDiscoveryLoader;
import com.calnelor.redian.activity.YKRecommendationLoaderCallback;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKDiscovery;
import com.calnelor.redian.model.data.YKImage;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.model.data.YKUser;
import com.calnelor.redian.model.image.YKMultiMediaView;
import com.calnelor.redian.track.manager.TrackManager;
import com.calnelor.redian.utils.ToastUtils;
import com.calnelor.redian.utils.YKTopicReadStore;

import java.util.ArrayList;

public class DiscoveryFragment extends Fragment implements XListView.IXListViewListener {

	/**
	 * Compared with the topic's source type in getView: a match picks the weibo row layouts, any
	 * other source picks the weixin ones.
	 */
	private static final String WEIBO = "weibo";
	/**
	 * onActivityResult only reacts to results that come back with this request code.
	 */
	private static final int REQUEST_CODE_OPEN_CONTENT = 10000;
	private XListView mListView;
	private ArrayList<YKDiscovery> mList;
	private MyAdapter mAdapter;
	private ImageView mRefreshImg;
	private TextView mTopText;
	/**
	 * Set by the scroll listener: true whenever the first visible list position is above 0.
	 */
	private boolean isUp;
	private TextView mToastText;
	/**
	 * Bound to the main looper, so the delayed banner hide in dismissToast touches views on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Loader count after the last successful refresh, used only for the banner text.
	 */
	private int mItemCount;
	private View mNoNetLayout;
	private DiscoveryHeaderView mHeaderView;
	private YKDiscoveryLoader mDiscoveryLoader;
	/**
	 * Replaced by a new store on every loadData call and set to null by releaseData.
	 */
	private YKTopicReadStore mReadStore;
	/**
	 * Data index of the row last opened. onActivityResult resets it to -1 after applying it, so a
	 * later result with the same request code does nothing until another row is opened.
	 */
	private int mOpenContentPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.found_fragment, null);
		
		// init must run first: loadData uses mDiscoveryLoader, which init creates.
		init(view);
		loadData();
		return view;
	}

	private void init(View view) {
		mReadStore = new YKTopicReadStore(getActivity(), "discovery");
		mRefreshImg = (ImageView) view
				.findViewById(R.id.found_fragment_refresh_img);
		mTopText = (TextView) view.findViewById(R.id.found_fragment_top_text);
		mTopText.setVisibility(View.VISIBLE);
		mToastText = (TextView) view
				.findViewById(R.id.found_fragment_toast_new);
		mNoNetLayout = view.findViewById(R.id.new_found_no_net_layout);
		mNoNetLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		mDiscoveryLoader = new YKDiscoveryLoader();
		mHeaderView = new DiscoveryHeaderView(getActivity());
		mListView = (XListView) view.findViewById(R.id.found_listview);
		// The header is added before setAdapter, and it shifts adapter positions, which is why the
		// click handler subtracts getHeaderViewsCount.
		mListView.addHeaderView(mHeaderView);
		mHeaderView.reloadData(getActivity());
		// loadRefreshTime returns -1 when no time is stored or the read fails.
		mListView.setLastRefreshTime(loadRefreshTime());
		mListView.setPullRefreshState(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(listener);
		mAdapter = new MyAdapter();
		// The adapter keeps the list reference the loader returns here; no other code calls
		// setData.
		mAdapter.setData(mDiscoveryLoader.getData());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 1)
					return;
				// Turns a list position into a data index, e.g. with 2 header views position 5
				// becomes index 3.
				int headCount = mListView.getHeaderViewsCount();
				final int pos = position - headCount;
				mOpenContentPosition = pos;
				YKDiscovery discovery = mDiscoveryLoader.get(pos);
				// A null from the loader opens nothing, and mOpenContentPosition still holds pos.
				if (discovery != null) {
					// The ID is written to the store and saved to file before DetailActivity
					// starts, so the row reads as read even if no result comes back.
					mReadStore.putReadData(discovery.getID());
					mReadStore.saveDataToFile(getActivity());
					Intent intent = new Intent(getActivity(),
							DetailActivity.class);

					// The extras come from mList at the same index the loader was asked for, so
					// both must hold the same items in the same order.
					intent.putExtra("topic", mList.get(pos).getTopic());
					intent.putExtra("topic_id", mList.get(pos).getTopic()
							.getID());
					intent.putExtra("detail_url", mList.get(pos).getTopic()
							.getmURL());
					startActivityForResult(intent, REQUEST_CODE_OPEN_CONTENT);
				}
			}
			
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE_OPEN_CONTENT){
			// -1 means no row is waiting for its read styling.
			if(mOpenContentPosition != -1){
				// Marks the item read before the redraw, so getView picks the read branch for that
				// row.
				mAdapter.setSelectItem(mOpenContentPosition);
				// Every visible row rebinds where the list stands, which applies the read styling.
				mAdapter.notifyDataSetChanged();
				mOpenContentPosition = -1;
			}
		}
	}

	private void loadData() {
		mReadStore = new YKTopicReadStore(getActivity(), "found");
		// The first load's callback ignores its result and always continues with getData(false),
		// so startup does a load and then a refresh without jumping to the top.
		mDiscoveryLoader.loadData(new YKRecommendationLoaderCallback() {
			@Override
			public void onComplete(YKResult result) {
				getData(false);
			}
		});
	}

	/**
	 * isRefreash is true only for pull-to-refresh, where the list jumps back to the top.
	 */
	private void getData(final boolean isRefreash) {
		// The spinner starts before the request and is cleared in the callback on both the success
		// and the failure path.
		startAnim();
		final long refreashTime = System.currentTimeMillis();
		mDiscoveryLoader.refresh(new YKRecommendationLoaderCallback() {

			@Override
			public void onComplete(YKResult result) {
				if (result.isSucceeded()) {
					// The time is saved only on success, so after a failed refresh the next launch
					// shows the previous time.
					saveRefreshTime(System.currentTimeMillis());
					mItemCount = mDiscoveryLoader.getCount();
					// The banner shows only for a positive count, e.g. 12 items shows the update
					// text with 12, and dismissToast hides it about one second later.
					if (mItemCount > 0) {
						showToast(mToastText, "已更新" + mItemCount + "篇文章");
						dismissToast(mToastText);
					}
					// Rows are redrawn after every refresh: a full page replaces the items, so the
					// size can stay the same while the rows change.
					mAdapter.notifyDataSetChanged();
					if (isRefreash && mAdapter.getCount() > 0)
						mListView.setSelection(0);
					mListView.setLastRefreshTime(System.currentTimeMillis());
				} else {
					// After a failure the empty check below still runs, so a list that already has
					// data stays visible.
					ToastUtils.showToast(getActivity(), R.layout.net_error_toast_layout);
				}
				// With no data the list is hidden and the no-network layout is shown; tapping that
				// layout calls loadData again.
				if (mDiscoveryLoader.getData() == null
						|| mDiscoveryLoader.getData().size() == 0) {
					mListView.setVisibility(View.GONE);
					mNoNetLayout.setVisibility(View.VISIBLE);
				} else {
					mListView.setVisibility(View.VISIBLE);
					mNoNetLayout.setVisibility(View.GONE);
				}
				// Both paths end here, so the pull header and the spinner stop even when the
				// request fails.
				onRefreashComplete(refreashTime);
				clearAnim();
			}
		});
	}

	private void getMore() {
		// Size before loading more, compared with the size afterwards: 20 then 30 redraws the
		// list, 20 then 20 shows the centered no-more-data toast. getData() must not be null here.
		final int count = mDiscoveryLoader.getData().size();
		mDiscoveryLoader.loadMore(new YKRecommendationLoaderCallback() {

			@Override
			public void onComplete(YKResult result) {
				if (result.isSucceeded()) {
					int tmpCount = mDiscoveryLoader.getData().size();
					if (count != tmpCount)
						mAdapter.notifyDataSetChanged();
					else {
						ToastUtils.showToastInCenter(getActivity(), "没有更多数据了");
					}
				} else {
					ToastUtils.showToast(getActivity(), R.layout.net_error_toast_layout);
				}
				// Runs on every path so the load-more footer always stops.
				onLoadMoreComplete();
			}
		});
	}

	private void startAnim() {
		mRefreshImg.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.refresh_img_rotate_anim);
		// A linear interpolator keeps the rotation at a steady speed instead of easing at each
		// turn.
		LinearInterpolator polator = new LinearInterpolator();
		anim.setInterpolator(polator);
		mRefreshImg.startAnimation(anim);
	}

	private void clearAnim() {
		mRefreshImg.setVisibility(View.GONE);
		// Clearing the animation stops the rotation, which hiding the view alone would not stop.
		mRefreshImg.clearAnimation();
	}

	private void onRefreashComplete(long refreashTime) {
		mListView.stopRefresh();
	}

	private void onLoadMoreComplete() {
		mListView.stopLoadMore();
	}

	private void dismissToast(final TextView textview) {
		// After 1000 ms the runnable posts a second one on the same main-thread handler, so the
		// banner hides one message later and mTopText comes back.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						textview.setVisibility(View.GONE);
						mTopText.setVisibility(View.VISIBLE);
					}
				});
			}
		}, 1000);

	}

	private void showToast(TextView textView, String str) {
		// mTopText and the banner share the slot: showToast hides the top text, and dismissToast
		// restores it.
		mTopText.setVisibility(View.GONE);
		textView.setVisibility(View.VISIBLE);
		textView.setText(str);
	}

	private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Traced: first visible 0 leaves mTopText as it is; 1 shows it; 2 or more hides it.
			if (firstVisibleItem > 0) {
				isUp = true;
			} else {
				isUp = false;
			}

			if (isUp) {
				if (firstVisibleItem > 1) {
					mTopText.setVisibility(View.GONE);
				} else
					mTopText.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Binds rows from the outer mList, picking one of five inflated layouts per row from the
	 * item's type and the topic's source.
	 */
	private class MyAdapter extends BaseAdapter {

		/**
		 * Holder of the row being bound; each getView call overwrites it, so it only holds meaning
		 * within that call.
		 */
		private ViewHolder holder;

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList == null ? 0 : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item ID.
			return position;
		}

		public void setData(ArrayList<YKDiscovery> list) {
			mList = list;
		}
		
		/**
		 * Only sets the read flag; the caller must call notifyDataSetChanged. An index outside
		 * mList throws IndexOutOfBoundsException.
		 */
		public void setSelectItem(int selectItem) {
			mList.get(selectItem).setIsRead(true);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row inflates all five layouts once and caches their views in a ViewHolder
			// stored as the tag; recycled rows get it back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.found_fragment_listview_item_layout, null);
				holder = new ViewHolder();

				holder.splitLine = convertView
						.findViewById(R.id.found_item_split_line);
				holder.splitLayout = convertView
						.findViewById(R.id.found_item_split_date_layout);
				holder.date = (TextView) convertView
						.findViewById(R.id.found_item_split_date);

				holder.weiboALayout = convertView
						.findViewById(R.id.found_item_weibo_a_layout);
				holder.weiboABigImg = (YKMultiMediaView) convertView
						.findViewById(R.id.found_item_weibo_a_big_img);
				holder.weiboAAuthor = (TextView) convertView
						.findViewById(R.id.found_item_weibo_a_author_text);
				holder.weiboATitle = (TextView) convertView
						.findViewById(R.id.found_item_weibo_a_title_text);
				holder.weiboAZhuan = (TextView) convertView
						.findViewById(R.id.found_item_weibo_a_zhuan_text);
				holder.weiboACollect = (TextView) convertView
						.findViewById(R.id.found_item_weibo_a_collect_text);
				holder.weiboARead = (TextView) convertView
						.findViewById(R.id.found_item_weibo_a_read_text);

				holder.weiboBLayout = convertView
						.findViewById(R.id.found_item_weibo_b_layout);
				holder.weiboBImgA = (YKMultiMediaView) convertView
						.findViewById(R.id.found_item_weibo_b_image_a);
				holder.weiboBImgB = (YKMultiMediaView) convertView
						.findViewById(R.id.found_item_weibo_b_image_b);
				holder.weiboBImgC = (YKMultiMediaView) convertView
						.findViewById(R.id.found_item_weibo_b_image_c);
				holder.weiboBAuthor = (TextView) convertView
						.findViewById(R.id.found_item_weibo_b_author_text);
				holder.weiboBTitle = (TextView) convertView
						.findViewById(R.id.found_item_weibo_b_title_text);
				holder.weiboBZhuan = (TextView) convertView
						.findViewById(R.id.found_item_weibo_b_zhuan_text);
				holder.weiboBCollect = (TextView) convertView
						.findViewById(R.id.found_item_weibo_b_collect_text);
				holder.weiboBRead = (TextView) convertView
						.findViewById(R.id.found_item_weibo_b_read_text);

				holder.weixinALayout = convertView
						.findViewById(R.id.found_item_weixin_a_layout);
				holder.weixinABigImg = (YKMultiMediaView) convertView
						.findViewById(R.id.found_item_weixin_a_big_img);
				holder.weixinATitle = (TextView) convertView
						.findViewById(R.id.found_item_weixin_a_title_text);
				holder.weixinAAuthor = (TextView) convertView
						.findViewById(R.id.found_item_weixin_a_author_text);
				holder.weixinAZhuan = (TextView) convertView
						.findViewById(R.id.found_item_weixin_a_zhuan_text);
				holder.weixinACollect = (TextView) convertView
						.findViewById(R.id.found_item_weixin_a_collect_text);
				holder.weixinARead = (TextView) convertView
						.findViewById(R.id.found_item_weixin_a_read_text);
				holder.weixinBLayout = convertView
						.findViewById(R.id.found_item_weixin_b_layout);
				holder.weixinBImgA = (YKMultiMediaView) convertView
						.findViewById(R.id.found_item_weixin_b_image_a);
				holder.weixinBImgB = (YKMultiMediaView) convertView
						.findViewById(R.id.found_item_weixin_b_image_b);
				holder.weixinBImgC = (YKMultiMediaView) convertView
						.findViewById(R.id.found_item_weixin_b_image_c);
				holder.weixinBAuthor = (TextView) convertView
						.findViewById(R.id.found_item_weixin_b_author_text);
				holder.weixinBTitle = (TextView) convertView
						.findViewById(R.id.found_item_weixin_b_title_text);
				holder.weixinBZhuan = (TextView) convertView
						.findViewById(R.id.found_item_weixin_b_zhuan_text);
				holder.weixinBCollect = (TextView) convertView
						.findViewById(R.id.found_item_weixin_b_collect_text);
				holder.weixinBRead = (TextView) convertView
						.findViewById(R.id.found_item_weixin_b_read_text);

				holder.bigImageLayout = convertView
						.findViewById(R.id.found_item_all_img_layout);
				holder.bigImgImage = (YKMultiMediaView) convertView
						.findViewById(R.id.found_item_all_img_big_img);
				holder.bigImageTitle = (TextView) convertView
						.findViewById(R.id.found_item_all_img_title);
				holder.bigImageContent = (TextView) convertView
						.findViewById(R.id.found_item_all_img_content);
				holder.bigImageZhuan = (TextView) convertView
						.findViewById(R.id.found_item_big_img_zhuan_text);
				holder.bigImageCollect = (TextView) convertView
						.findViewById(R.id.found_item_big_img_collect_text);
				holder.bigImageRead = (TextView) convertView
						.findViewById(R.id.found_item_big_img_read_text);

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			if (position == 0)
				holder.splitLine.setVisibility(View.GONE);
			else
				holder.splitLine.setVisibility(View.VISIBLE);

			// The date branch below sets splitLine again, so its final state depends on the date,
			// e.g. row 0 with an empty date ends with the line VISIBLE.
			YKDiscovery discovery = mList.get(position);
			String date = discovery.getmDate();
			if (!TextUtils.isEmpty(date)) {
				holder.splitLayout.setVisibility(View.VISIBLE);
				holder.splitLine.setVisibility(View.GONE);
				holder.date.setText(date);
			} else {
				holder.splitLine.setVisibility(View.VISIBLE);
				holder.splitLayout.setVisibility(View.GONE);
			}
			YKTopic topic = discovery.getTopic();
			YKUser user = topic.getMuser();
			ArrayList<YKImage> images = topic.getmImages();
			String source = topic.getmSource().getmType();
			int type = discovery.getmType();
			// Runs on every bind, including redraws after notifyDataSetChanged and rows scrolled
			// back into view, so one topic can be tracked more than once.
			TrackManager.getInstance().addTrack(
					"http://m.news.example/jinriredian/topicshown?topicid=" + topic.getID());
			// A stored ID marks the item read; nothing in getView sets the flag back to false.
			if (mReadStore.isExsit(discovery.getID()))
				discovery.setIsRead(true);
			// Type 1 uses a single large image, type 2 up to three images, and any other value the
			// big-image layout. Each branch sets all five layouts because a recycled row may still
			// show another one.
			if (type == 1) {
				if (WEIBO.equals(source)) {
					holder.weiboALayout.setVisibility(View.VISIBLE);
					holder.weiboBLayout.setVisibility(View.GONE);
					holder.weixinALayout.setVisibility(View.GONE);
					holder.weixinBLayout.setVisibility(View.GONE);
					holder.bigImageLayout.setVisibility(View.GONE);
					// Read rows fade to 0.6 alpha; the unread branch must set alpha and colors
					// back, since a recycled view keeps what its last row set.
					if (discovery.isIsRead()) {
						holder.weiboAAuthor.setAlpha(0.6f);
						holder.weiboATitle.setAlpha(0.6f);
					} else {
						holder.weiboAAuthor.setAlpha(1f);
						holder.weiboATitle.setAlpha(1f);
						holder.weiboAAuthor.setTextColor(0xFF373737);
						holder.weiboATitle.setTextColor(0xFF2F3133);
					}
					if (!TextUtils.isEmpty(user.getName())) {
						holder.weiboAAuthor.setText(user.getName());
					} else {
						holder.weiboAAuthor.setText("");
					}
					if (!TextUtils.isEmpty(topic.getMsub_title())) {
						holder.weiboATitle.setText(topic.getMsub_title());
					} else {
						holder.weiboATitle.setText("");
					}

					holder.weiboAZhuan.setText(topic.getmShareCount() + "");
					holder.weiboACollect.setText(topic.getmLikeCount() + "");
					holder.weiboARead.setText(topic.getmReadCount() + "");
					if (images != null && images.size() > 0) {
						// While the list scrolls, the URL is set to null so no image loads for
						// rows flying past.
						if (mListView.isScrolling()) {
							holder.weiboABigImg.setUrl(null, false);
						} else {
							holder.weiboABigImg.setUrl(images.get(0).getmURL(),
									false);
						}
					} else {
						// With no images only the default background is set; setUrl is not called
						// on this path.
						holder.weiboABigImg
								.setBackgroundResource(R.drawable.new_default_list_bg);
					}
				} else {
					holder.weixinALayout.setVisibility(View.VISIBLE);
					holder.weiboBLayout.setVisibility(View.GONE);
					holder.weiboALayout.setVisibility(View.GONE);
					holder.weixinBLayout.setVisibility(View.GONE);
					holder.bigImageLayout.setVisibility(View.GONE);
					// Read weixin rows fade only the title; the author keeps the same grey in both
					// branches.
					if (discovery.isIsRead()) {
						holder.weixinATitle.setAlpha(0.6f);
						holder.weixinAAuthor.setTextColor(0xFF7F7F7F);
					} else {
						holder.weixinATitle.setAlpha(1f);
						holder.weixinATitle.setTextColor(0xFF373737);
						holder.weixinAAuthor.setTextColor(0xFF7F7F7F);
					}
					if (!TextUtils.isEmpty(user.getName())) {
						holder.weixinAAuthor.setText(user.getName());
					} else {
						holder.weixinAAuthor.setText("");
					}
					if (!TextUtils.isEmpty(topic.getmTitle())) {
						holder.weixinATitle.setText(topic.getmTitle());
					} else {
						holder.weixinATitle.setText("");
					}
					holder.weixinAZhuan.setText(topic.getmShareCount() + "");
					holder.weixinACollect.setText(topic.getmLikeCount() + "");
					holder.weixinARead.setText(topic.getmReadCount() + "");
					if (images != null && images.size() > 0) {
						if (mListView.isScrolling()) {
							holder.weixinABigImg.setUrl(null, false);
						} else {
							holder.weixinABigImg.setUrl(images.get(0).getmURL(),
									false);
						}
					} else {
						holder.weixinABigImg
								.setBackgroundResource(R.drawable.new_default_list_bg);
					}
				}
			} else if (type == 2) {
				if (WEIBO.equals(source)) {
					holder.weiboBLayout.setVisibility(View.VISIBLE);
					holder.weiboALayout.setVisibility(View.GONE);
					holder.weixinALayout.setVisibility(View.GONE);
					holder.weixinBLayout.setVisibility(View.GONE);
					holder.bigImageLayout.setVisibility(View.GONE);
					if (discovery.isIsRead()) {
						holder.weiboBAuthor.setAlpha(0.6f);
						holder.weiboBTitle.setAlpha(0.6f);
					} else {
						holder.weiboBAuthor.setAlpha(1f);
						holder.weiboBTitle.setAlpha(1f);
						holder.weiboBAuthor.setTextColor(0xFF373737);
						holder.weiboBTitle.setTextColor(0xFF2F3133);
					}
					if (!TextUtils.isEmpty(user.getName())) {
						holder.weiboBAuthor.setText(user.getName());
					} else {
						holder.weiboBAuthor.setText("");
					}
					if (!TextUtils.isEmpty(topic.getMsub_title())) {
						holder.weiboBTitle.setText(topic.getMsub_title());
					} else {
						holder.weiboBTitle.setText("");
					}

					holder.weiboBZhuan.setText(topic.getmShareCount() + "");
					holder.weiboBCollect.setText(topic.getmLikeCount() + "");
					holder.weiboBRead.setText(topic.getmReadCount() + "");
					if (images != null && images.size() > 0) {
						if (mListView.isScrolling()) {
							holder.weiboBImgA.setUrl(null, false);
							holder.weiboBImgB.setUrl(null, false);
							holder.weiboBImgC.setUrl(null, false);
						} else {
							holder.weiboBImgA.setUrl(images.get(0).getmURL(),
									false);
							// Image slots fill in order and unused ones get null, e.g. two images
							// fill A and B and leave C null.
							holder.weiboBImgB.setUrl(images.size() > 1 ? images.get(1)
									.getmURL() : null, false);
							holder.weiboBImgC.setUrl(images.size() > 2 ? images.get(2)
									.getmURL() : null, false);
						}
					} else {
						holder.weiboBImgA
								.setBackgroundResource(R.drawable.new_default_list_bg);
						holder.weiboBImgB
								.setBackgroundResource(R.drawable.new_default_list_bg);
						holder.weiboBImgC
								.setBackgroundResource(R.drawable.new_default_list_bg);
					}
				} else {
					holder.weixinBLayout.setVisibility(View.VISIBLE);
					holder.weixinALayout.setVisibility(View.GONE);
					holder.weiboBLayout.setVisibility(View.GONE);
					holder.weiboALayout.setVisibility(View.GONE);
					holder.bigImageLayout.setVisibility(View.GONE);
					if (discovery.isIsRead()) {
						holder.weixinBTitle.setAlpha(0.6f);
						holder.weixinBAuthor.setTextColor(0xFF7F7F7F);
					} else {
						holder.weixinBTitle.setAlpha(1f);
						holder.weixinBTitle.setTextColor(0xFF373737);
						holder.weixinBAuthor.setTextColor(0xFF7F7F7F);
					}
					if (!TextUtils.isEmpty(user.getName())) {
						holder.weixinBAuthor.setText(user.getName());
					} else {
						holder.weixinBAuthor.setText("");
					}
					if (!TextUtils.isEmpty(topic.getmTitle())) {
						holder.weixinBTitle.setText(topic.getmTitle());
					} else {
						holder.weixinBTitle.setText("");
					}
					holder.weixinBZhuan.setText(topic.getmShareCount() + "");
					holder.weixinBCollect.setText(topic.getmLikeCount() + "");
					holder.weixinBRead.setText(topic.getmReadCount() + "");
					if (images != null && images.size() > 0) {
						if (mListView.isScrolling()) {
							holder.weixinBImgA.setUrl(null, false);
							holder.weixinBImgB.setUrl(null, false);
							holder.weixinBImgC.setUrl(null, false);
						} else {
							holder.weixinBImgA.setUrl(images.get(0).getmURL(),
									false);
							holder.weixinBImgB.setUrl(images.size() > 1 ? images.get(1)
									.getmURL() : null, false);
							holder.weixinBImgC.setUrl(images.size() > 2 ? images.get(2)
									.getmURL() : null, false);
						}
					} else {
						holder.weixinBImgA
								.setBackgroundResource(R.drawable.new_default_list_bg);
						holder.weixinBImgB
								.setBackgroundResource(R.drawable.new_default_list_bg);
						holder.weixinBImgC
								.setBackgroundResource(R.drawable.new_default_list_bg);
					}
				}
			} else {
				// This layout has no read styling, so read and unread rows look the same.
				holder.bigImageLayout.setVisibility(View.VISIBLE);
				holder.weixinBLayout.setVisibility(View.GONE);
				holder.weixinALayout.setVisibility(View.GONE);
				holder.weiboBLayout.setVisibility(View.GONE);
				holder.weiboALayout.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(topic.getmTitle())) {
					holder.bigImageTitle.setText(topic.getmTitle());
				} else {
					holder.bigImageTitle.setText("");
				}
				if (!TextUtils.isEmpty(topic.getMsub_title())) {
					holder.bigImageContent.setText(topic.getMsub_title());
				} else {
					holder.bigImageContent.setText("");
				}
				holder.bigImageZhuan.setText("" + topic.getmShareCount());
				holder.bigImageCollect.setText("" + topic.getmLikeCount());
				holder.bigImageRead.setText("" + topic.getmReadCount());
				if (images != null && images.size() > 0) {
					if (mListView.isScrolling()) {
						holder.bigImgImage.setUrl(null, false);
					} else {
						// The layout and the image view take their minimum height from the first
						// image's height before the URL is set, but not while scrolling.
						holder.bigImageLayout.setMinimumHeight(images.get(0)
								.getMheight());
						holder.bigImgImage.setMinimumHeight(images.get(0)
								.getMheight());
						holder.bigImgImage.setUrl(images.get(0).getmURL(),
								false);
					}
				} else {
					holder.bigImgImage
							.setBackgroundResource(R.drawable.new_default_list_bg);
				}
			}
			return convertView;
		}
	}

	@Override
	public void onRefresh() {
		// Jumps to the top and shows the top text at once, reloads the header, then refreshes with
		// isRefreash true so the list returns to the top once the data arrives.
		mListView.setSelection(0);
		mTopText.setVisibility(View.VISIBLE);
		mHeaderView.reloadData(getActivity());
		getData(true);
	}

	@Override
	public void onLoadMore() {
		getMore();
	}
	

	private class ViewHolder {
		TextView date;
		View splitLine;
		View splitLayout;
		View weiboALayout;
		YKMultiMediaView weiboABigImg;
		TextView weiboAAuthor;
		TextView weiboATitle;
		TextView weiboAZhuan;
		TextView weiboACollect;
		TextView weiboARead;
		View weiboBLayout;
		YKMultiMediaView weiboBImgA;
		YKMultiMediaView weiboBImgB;
		YKMultiMediaView weiboBImgC;
		TextView weiboBAuthor;
		TextView weiboBTitle;
		TextView weiboBZhuan;
		TextView weiboBCollect;
		TextView weiboBRead;
		View weixinALayout;
		YKMultiMediaView weixinABigImg;
		TextView weixinATitle;
		TextView weixinAAuthor;
		TextView weixinAZhuan;
		TextView weixinACollect;
		TextView weixinARead;
		View weixinBLayout;
		YKMultiMediaView weixinBImgA;
		YKMultiMediaView weixinBImgB;
		YKMultiMediaView weixinBImgC;
		TextView weixinBAuthor;
		TextView weixinBTitle;
		TextView weixinBZhuan;
		TextView weixinBCollect;
		TextView weixinBRead;
		View bigImageLayout;
		YKMultiMediaView bigImgImage;
		TextView bigImageTitle;
		TextView bigImageContent;
		TextView bigImageZhuan;
		TextView bigImageCollect;
		TextView bigImageRead;

	}

	/**
	 * Written to the same preferences file and key that loadRefreshTime reads; commit writes it
	 * synchronously on the calling thread.
	 */
	private void saveRefreshTime(long time) {
		SharedPreferences mySharedPreferences = AppContext.getInstance()
				.getSharedPreferences("test", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putLong("discovery_list_refresh_time", time);
		editor.commit();
	}

	private long loadRefreshTime() {
		try {
			SharedPreferences sp = getActivity().getSharedPreferences("test",
					Activity.MODE_PRIVATE);
			long time = sp.getLong("discovery_list_refresh_time", -1);
			return time;
		} catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * Releases the header and read store and sets both fields to null, releases the loader but
	 * keeps its reference, and clears mList, the list the adapter counts.
	 */
	public void releaseData() {
		if (mHeaderView != null) {
			mHeaderView.releaseData();
			mHeaderView = null;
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

	@Override
	public void onPause() {
		super.onPause();
		// Logs lifecycle changes to standard output only.
		System.out.println("fragment pause resume --- onPause --- found");
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("fragment pause resume --- onResume --- found");
	}

}
