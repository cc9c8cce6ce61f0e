/*
 * Shows the user's favorited topics in a pull-to-load list, with each row laid out by its source
 * and dimmed once read. The host calls loadData after this fragment's layout is in the activity,
 * because init finds its views through the activity. init wires the list, then getData fetches the
 * first page into mFavorites and switches between the list and the empty layout. Reaching the end
 * of the list runs loadMore, which pages by the last item's ID and appends only IDs not already
 * held. Tapping a row records the topic in a read store and opens the detail screen, and the
 * returned result marks that row read and redraws it.
 */
package com.calnelor.redian.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvoria.XListView;
import com.calnelor.fmyoudian.R;
import com.calnelor.redian.AppContext;
import com.calnelor.redian.activity.DetailActivity;
import com.calnelor.redian.activity.NewHomeActivity;
import com.calnelor.redian.controls.CustomProgress;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKFavorite;
import com.calnelor.redian.model.data.YKImage;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.model.image.YKMultiMediaView;
import com.calnelor.redian.model.managers.YKFavoriteManager;
import com.calnelor.redian.model.managers.YKFavoriteManagerCallback;
import com.calnelor.redian.track.manager.TrackManager;
import com.calnelor.redian.utils.ToastUtils;
import com.calnelor.redian.utils.YKTopicReadStore;

import java.util.ArrayList;

public class FavoriteFragment extends Fragment implements XListView.IXListViewListener{
	/**
	 * Matched in onActivityResult so only results from the detail screen opened here mark a row
	 * read.
	 */
	private static final int REQUEST_CODE_OPEN_CONTENT = 10000;
	/**
	 * Compared against topic.getmSource().getmType() in getView to choose the row layout and icon.
	 */
	private final static String WEIBO = "weibo";
	private final static String WEIXIN = "weixin";

	private ImageView mBackBtn;
	private View mNoDataLayout;
	private XListView mXListView;
	/**
	 * Backing list shared by both load paths, the adapter and the click handler.
	 */
	private ArrayList<YKFavorite> mFavorites;
	private MyAdapter mAdapter;
	private int mOpenContentPosition;// 当前操作的内容索引
	private YKTopicReadStore mReadStore;
	private CustomProgress mProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_favorite, null);
		return contentView;
	}
	
	/**
	 * Each call builds a new list and adapter and shows a progress dialog that the getData
	 * callback dismisses.
	 */
	public void loadData(){
		init();
		getData(true);
	}

	private void init() {
		// Dismissed in the getData callback whether the request succeeds or fails.
		mProgressDialog = CustomProgress.show(getActivity());
		mNoDataLayout = getActivity().findViewById(
				R.id.favorite_no_data_layout);
		// Read IDs are kept under the "favorite" key, so getView can restore read state after a
		// reload.
		mReadStore = new YKTopicReadStore(getActivity(), "favorite");
		mBackBtn = (ImageView) getActivity().findViewById(R.id.favorite_back_btn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewHomeActivity na = (NewHomeActivity) getActivity();
				na.showLeftMenu();
			}
		});
		mFavorites = new ArrayList<YKFavorite>();
		mXListView = (XListView) getActivity().findViewById(R.id.favorite_listview);
		mXListView.setXListViewListener(this);
		mXListView.setPullRefreshState(true);
		mXListView.setPullLoadEnable(true);
		// Shows the time saved by the last getData callback, or -1 when none was stored.
		mXListView.setLastRefreshTime(loadRefreshTime());
		mAdapter = new MyAdapter();
		mXListView.setAdapter(mAdapter);
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int count = mXListView.getHeaderViewsCount();// 头的数量
				// XListView positions count its header views, so with one header a tap at position
				// 1 maps to mFavorites index 0.
				final int i = position - count;
				mOpenContentPosition = i;

				YKTopic topic = mFavorites.get(i).getTopic();
				// Saved to file at once, so the read mark lasts even if the detail screen returns
				// no result.
				mReadStore.putReadData(topic.getID());
				mReadStore.saveDataToFile(getActivity());
				
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						DetailActivity.class);
				intent.putExtra("topic", topic);
				intent.putExtra("topic_id", topic.getID());
				// Started from the fragment, so the result comes back to this fragment's
				// onActivityResult.
				startActivityForResult(intent, REQUEST_CODE_OPEN_CONTENT);
			}
		});
	}

	/**
	 * Requests the first page with a null cursor. On success the empty layout is shown or hidden
	 * depending on whether the page had items. A refresh replaces mFavorites, and otherwise the
	 * held list is walked for unseen IDs. On failure a network-error toast is shown. In every case
	 * the progress dialog is dismissed and the refresh header is stopped.
	 */
	private void getData(final boolean isRefresh) {
		YKFavoriteManager.getInstnace().requestFavoriteRefresh(null,
				new YKFavoriteManagerCallback() {

					@Override
					public void callback(YKResult result,
							ArrayList<YKFavorite> favorites) {
						// Recorded before the result is checked, so a failed request also updates
						// the stored time.
						saveRefreshTime(System.currentTimeMillis());
						if (result.isSucceeded()) {
							
							if (favorites.size() > 0) {
								mNoDataLayout.setVisibility(View.GONE);
								mXListView.setVisibility(View.VISIBLE);
							} else {
								mNoDataLayout.setVisibility(View.VISIBLE);
								mXListView.setVisibility(View.GONE);
							}

							if (isRefresh) {
								mFavorites.clear();
								mFavorites.addAll(favorites);
								mAdapter.notifyDataSetChanged();
							} else {
								for (int j = 0; j < mFavorites.size(); j++) {
									YKFavorite yk = mFavorites.get(j);
									boolean isfind = false;
									for (int i = 0; i < mFavorites.size(); i++) {
										if (yk.getID().equals(
												mFavorites.get(i).getID())) {
											isfind = true;
										}
									}
									if (!isfind) {
										mFavorites.add(yk);
									}
								}
								mAdapter.notifyDataSetChanged();
							}
						} else {
							ToastUtils.showToast(getActivity(), R.layout.net_error_toast_layout);
						}
						if(mProgressDialog != null){
							mProgressDialog.dismiss();
						}
						mXListView.stopRefresh();
					}
				});
	}

	/**
	 * Pages from the last loaded item's ID, or from an empty string when nothing is loaded yet.
	 */
	private void loadMore() {
		String id = "";
		if (mFavorites != null && mFavorites.size() > 0) {
			id = mFavorites.get(mFavorites.size() - 1).getID();
		}

		YKFavoriteManager.getInstnace().requestFavoriteLoadMOre(id,
				new YKFavoriteManagerCallback() {

					@Override
					public void callback(YKResult result,
							ArrayList<YKFavorite> favorites) {
						if (result.isSucceeded()) {

							if (favorites != null) {
								if (mFavorites == null) {
									mFavorites = favorites;
								} else {
									// Appends only items whose ID is not held yet, comparing each
									// new item with every held one. For example, with A and B
									// held, a page of B and C appends only C.
									for (int j = 0; j < favorites.size(); j++) {
										YKFavorite favorite = favorites.get(j);
										boolean isfind = false;
										for (int i = 0; i < mFavorites.size(); i++) {
											if (favorite.getID().equals(
													mFavorites.get(i).getID())) {
												isfind = true;
											}
										}
										if (!isfind) {
											mFavorites.add(favorite);
										}
									}
								}
							}

							if (favorites.size() > 0) {
								mAdapter.notifyDataSetChanged();
							}

							// An empty page is treated as the end of the favorites, and the footer
							// is still stopped below.
							if (favorites.size() <= 0) {
								ToastUtils.showToastInCenter(getActivity(), "没有更多数据了");
							}
						} else {
							ToastUtils.showToast(getActivity(), R.layout.net_error_toast_layout);
						}
						// Runs after success and failure alike, so the footer is released for the
						// next load.
						mXListView.stopLoadMore();
					}
				});
	}

	/**
	 * Written to the app-wide "favorite" preferences, the same file that loadRefreshTime reads,
	 * and commit writes synchronously.
	 */
	private void saveRefreshTime(long time) {
		SharedPreferences mySharedPreferences = AppContext.getInstance()
				.getSharedPreferences("favorite",
						Activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = mySharedPreferences.edit();

		editor.putLong("favorite_list_refresh_time", time);

		editor.commit();
	}

	/**
	 * Returns -1 when no time was saved or when the read throws, for example while the fragment
	 * has no activity.
	 */
	private long loadRefreshTime() {
		long l = -1;
		try {
			l = getActivity()
					.getSharedPreferences("favorite",
							Activity.MODE_PRIVATE)
					.getLong("favorite_list_refresh_time", -1);
		} catch (Exception e) {

		}
		return l;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The position is reset to -1 afterwards, so a repeated result for the same request marks
		// no row again.
		if (requestCode == REQUEST_CODE_OPEN_CONTENT
				&& mOpenContentPosition != -1) {
			mAdapter.setSelectItem(mOpenContentPosition);
			// Every row is rebuilt where the list stands, so the opened topic is redrawn with the
			// read style.
			mAdapter.notifyDataSetChanged();
			mOpenContentPosition = -1;
		}
	}

	/**
	 * Caches one row's child views so a recycled row skips findViewById; every row holds both a
	 * weibo and a weixin layout, and getView shows one of them.
	 */
	private class ViewHolder {
		private ImageView sourceIcon;
		private View weiboLayout;
		private YKMultiMediaView weiboBigImg;
		private TextView weiboAuthor;
		private TextView weiboTitle;
		private TextView weiboZhuan;
		private TextView weiboCollect;
		private TextView weiboRead;
		
		private View weixinLayout;
		private TextView weixinTitle;
		private YKMultiMediaView weixinBigImg;
		private TextView weixinAuthor;
		private TextView weixinZhuan;
		private TextView weixinCollect;
		private TextView weixinRead;
	}

	private class MyAdapter extends BaseAdapter {
		
		/**
		 * Holds the row being bound and is reassigned on every getView call.
		 */
		private ViewHolder holder;

		@Override
		public int getCount() {
			return mFavorites == null ? 0 : mFavorites.size();
		}

		@Override
		public Object getItem(int position) {
			return mFavorites != null ? mFavorites.get(position) : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Marks the topic read in memory only, since the click handler already wrote it to the
		 * read store.
		 */
		public void setSelectItem(final int selectItem) {
			mFavorites.get(selectItem).getTopic().setIsRead(true);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row inflates the layout and stores its holder in the view tag, and a recycled
			// row reads the holder back.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						getActivity()).inflate(R.layout.classify_list_item_layout, null);
				holder = new ViewHolder();
				holder.sourceIcon = (ImageView) convertView.findViewById(R.id.classify_item_source_icon);
				holder.weiboLayout = convertView.findViewById(R.id.classify_item_weibo_layout);
				holder.weiboBigImg = (YKMultiMediaView) convertView.findViewById(R.id.classify_item_weibo_big_img);
				holder.weiboAuthor = (TextView) convertView.findViewById(R.id.classify_item_weibo_author_text);
				holder.weiboTitle = (TextView) convertView.findViewById(R.id.classify_item_weibo_title_text);
				holder.weiboZhuan = (TextView) convertView.findViewById(R.id.classify_item_weibo_zhuan_text);
				holder.weiboCollect = (TextView) convertView.findViewById(R.id.classify_item_weibo_collect_text);
				holder.weiboRead = (TextView) convertView.findViewById(R.id.classify_item_weibo_read_text);
				
				holder.weixinLayout = convertView.findViewById(R.id.classify_item_weixin_layout);
				holder.weixinBigImg = (YKMultiMediaView) convertView.findViewById(R.id.classify_item_weixin_big_img);
				holder.weixinTitle = (TextView) convertView.findViewById(R.id.classify_item_weixin_title_text);
				holder.weixinAuthor = (TextView) convertView.findViewById(R.id.classify_item_weixin_author_text);
				holder.weixinZhuan = (TextView) convertView.findViewById(R.id.classify_item_weixin_zhuan_text);
				holder.weixinCollect = (TextView) convertView.findViewById(R.id.classify_item_weixin_collect_text);
				holder.weixinRead = (TextView) convertView.findViewById(R.id.classify_item_weixin_read_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final YKTopic topic = mFavorites.get(position)
					.getTopic();
			// The source type decides which of the two layouts this row shows.
			String source = topic.getmSource().getmType();
			final ArrayList<YKImage> images = topic.getmImages();
			
			// Logs a shown event with the topic ID each time the row is bound, including rebinds
			// on scroll or notifyDataSetChanged.
			TrackManager.getInstance().addTrack(
					"http://m.tracker.example/jinriredian/topicshown?topicid=" + topic.getID());
			
			// Restores read state from the store, so topics opened before a reload still show
			// dimmed.
			if (mReadStore.isExsit(topic.getID())) {
				topic.setIsRead(true);
			}
			
			// Any source other than weibo falls through to the weixin layout.
			if(WEIBO.equals(source)){
				holder.weixinLayout.setVisibility(View.GONE);
				holder.weiboLayout.setVisibility(View.VISIBLE);
				
				if(WEIXIN.equals(source)){
					holder.sourceIcon.setBackgroundResource(R.drawable.from_weixin_icon);
				}else{
					holder.sourceIcon.setBackgroundResource(R.drawable.source_own_icon);
				}
				
				// Read rows are dimmed with alpha 0.6; the unread branch undoes that for recycled rows.
				if(topic.isIsRead()){
					holder.weiboAuthor.setAlpha(0.6f);
					holder.weiboTitle.setAlpha(0.6f);
				} else {
					holder.weiboAuthor.setAlpha(1f);
					holder.weiboTitle.setAlpha(1f);
					holder.weiboAuthor.setTextColor(0xff373737);
					holder.weiboTitle.setTextColor(0xff2F3133);
				}
				
				// A recycled row would keep the previous topic's text, so an empty name or title
				// is written as an empty string.
				if(!TextUtils.isEmpty(topic.getMuser().getName())){
					holder.weiboAuthor.setText(topic.getMuser().getName());
				} else {
					holder.weiboAuthor.setText("");
				}
				if(!TextUtils.isEmpty(topic.getMsub_title())){
					holder.weiboTitle.setText(topic.getMsub_title());
				} else {
					holder.weiboTitle.setText("");
				}
				// Counts are concatenated into strings, because setText with an int would treat it
				// as a resource ID.
				holder.weiboZhuan.setText(""+topic.getmShareCount());
				holder.weiboCollect.setText(""+topic.getmLikeCount());
				holder.weiboRead.setText(""+topic.getmReadCount());
				
				// Uses the first image URL when there is one and the placeholder background
				// otherwise.
				if (images != null && images.size() > 0) {
					holder.weiboBigImg.setUrl(images.get(0)
							.getmURL());
				} else {
					holder.weiboBigImg.setBackgroundResource(R.drawable.new_default_list_bg);
				}
				
			}else{
				
				holder.weixinLayout.setVisibility(View.VISIBLE);
				holder.weiboLayout.setVisibility(View.GONE);
				
				// Weixin sources get their own icon here, and every other non-weibo type gets the
				// own-source icon.
				if(WEIXIN.equals(source)){
					holder.sourceIcon.setBackgroundResource(R.drawable.from_weixin_icon);
				}else{
					holder.sourceIcon.setBackgroundResource(R.drawable.source_own_icon);
				}
				
				if(topic.isIsRead()){
					holder.weixinAuthor.setTextColor(0xff7F7F7F);
					holder.weixinTitle.setAlpha(0.6f);
				} else {
					holder.weixinTitle.setAlpha(1f);
					holder.weixinAuthor.setTextColor(0xff7F7F7F);
					holder.weixinTitle.setTextColor(0xff373737);
				}
				
				if(!TextUtils.isEmpty(topic.getMuser().getName())){
					holder.weixinAuthor.setText(topic.getMuser().getName());
				} else {
					holder.weixinAuthor.setText("");
				}
				if(!TextUtils.isEmpty(topic.getmTitle())){
					holder.weixinTitle.setText(topic.getmTitle());
				} else {
					holder.weixinTitle.setText("");
				}
				holder.weixinZhuan.setText(""+topic.getmShareCount());
				holder.weixinCollect.setText(""+topic.getmLikeCount());
				holder.weixinRead.setText(""+topic.getmReadCount());
				
				if (images != null && images.size() > 0) {
					holder.weixinBigImg.setUrl(images.get(0)
							.getmURL());
				} else {
					holder.weixinBigImg.setBackgroundResource(R.drawable.new_default_list_bg);
				}
			}
			
			return convertView;
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh only ends the header animation here, and reloading happens through
		// loadData.
		mXListView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		loadMore();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		System.out.println("fragment pause resume --- onPause --- favorite");
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("fragment pause resume --- onResume --- favorite");
	}
	
}
