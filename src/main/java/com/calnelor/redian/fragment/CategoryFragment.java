/*
 * A category screen that lists topics for one category id in a pull-to-load list and opens a
 * topic's detail screen on tap. The host calls setFragmentParams after the activity layout exists,
 * because every view is looked up through getActivity().findViewById rather than through this
 * fragment's inflated view. That call shows a progress dialog, fills the top bar, runs initView
 * and then loadData for the first page. Later pages come from onLoadMore through loadMore. Both
 * loaders merge results into mTopics, which ClassifyAdapter renders. Read state is kept in a
 * YKTopicReadStore, is set on tap, and is applied again in getView and onActivityResult.
 */
package com.calnelor.redian.fragment;

import android.annotation.SuppressLint;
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
import com.calnelor.redian.model.data.YKImage;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.model.image.YKMultiMediaView;
import com.calnelor.redian.model.managers.YKClassifyCallback;
import com.calnelor.redian.model.managers.YKClassifyManager;
import com.calnelor.redian.track.manager.TrackManager;
import com.calnelor.redian.utils.AppUtil;
import com.calnelor.redian.utils.ToastUtils;
import com.calnelor.redian.utils.YKTopicReadStore;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class CategoryFragment extends Fragment implements XListView.IXListViewListener{
	private View mSupportBar;
	private ImageView mBackBtn;
	private TextView mTextView;
	private XListView mListView;
	private ArrayList<YKTopic> mTopics;
	private ClassifyAdapter mAdapter;

	private static final String WEIBO = "weibo";
	private static final String WEIXIN = "weixin";
	private int mCateId;

	/**
	 * Adapter index of the topic last opened from the list, held until the detail screen returns;
	 * onActivityResult resets it to -1 after use, and -1 makes the next result a no-op.
	 */
	private int mOpenContentPosition;
	private static final int REQUEST_CODE_OPEN_CONTENT = 10000;

	/**
	 * Persists the IDs of opened topics under the "category" name, so items keep their read look
	 * when rows are rebound.
	 */
	private YKTopicReadStore mReadStore;

	/**
	 * Page number passed to the next loadMore. It is set from the callback's currentPage after a
	 * first load, then raised by one after each successful load-more.
	 */
	private int mCurrentPage;
	private CustomProgress mProgressDialog;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView= LayoutInflater.from(getActivity()).inflate(R.layout.classify_fragment, null);
		return contentView;
	}
	/**
	 * The progress dialog is shown before the views are wired and is dismissed by the loadData
	 * callback. When offline, it is dismissed here instead and a network-error toast is shown, but
	 * only if the dialog is still showing.
	 */
	public void setFragmentParams(String supportBarTitle, int supportBarColor, int position){
		mProgressDialog = CustomProgress.show(getActivity());
		mBackBtn = (ImageView) getActivity().findViewById(R.id.classify_fragment_back_btn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NewHomeActivity na = (NewHomeActivity) getActivity();
				na.showLeftMenu();
			}
		});
		mTextView=(TextView)getActivity().findViewById(R.id.classify_top_text);
		mSupportBar = getActivity().findViewById(R.id.classify_top_layout);
		mTextView.setText(supportBarTitle);
		mSupportBar.setBackgroundColor(supportBarColor);
		mCateId = position;
		initView();
		
		if(AppUtil.isNetworkAvailable(getActivity())) {
			loadData(true);
		} else {
			if (mProgressDialog.isShowing()) {
				AppUtil.dismissDialogSafe(mProgressDialog);
				ToastUtils.showToast(getActivity(), R.layout.net_error_toast_layout);
			}
		}
		
	}
	/**
	 * Builds a new empty topic list and read store on each call, so calling setFragmentParams
	 * again resets the list.
	 */
	private void initView() {
		mReadStore = new YKTopicReadStore(getActivity(), "category");
		mTopics = new ArrayList<YKTopic>();
		mSupportBar = getActivity().findViewById(R.id.classify_top_layout);
		mListView=(XListView)getActivity().findViewById(R.id.classify_listview);

		mListView.setXListViewListener(this);
		mListView.setPullRefreshState(true);
		mListView.setPullLoadEnable(true);
		mListView.setLastRefreshTime(loadRefreshTime());

		mAdapter = new ClassifyAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Adapter positions count list headers, so they are subtracted to index mTopics.
				// For example, with one header, a tap at position 3 opens mTopics.get(2).
				int count = mListView.getHeaderViewsCount();
				position = position - count;
				mOpenContentPosition = position;
	            YKTopic topic = mTopics.get(position);
	            // Marks the topic read and writes the store to file before leaving the screen, so
	            // getView sees the ID when rows are rebound.
	            mReadStore.putReadData(topic.getID());
	            mReadStore.saveDataToFile(getActivity());
				Intent intent = new Intent(getActivity(),DetailActivity.class);
				intent.putExtra("topic", topic);
				intent.putExtra("topic_id", topic.getID());
				startActivityForResult(intent, REQUEST_CODE_OPEN_CONTENT);
			}
		});
	}

	// 网络first load首次加载
	private void loadData(final boolean isRefresh) {
		// Always requests page 0 for mCateId. With isRefresh the list is replaced. Otherwise new
		// topics are appended, skipping any whose ID is already present.
		YKClassifyManager.getInstnace().requestClassifyRefresh(mCateId, 0, new YKClassifyCallback() {
        	@Override
            public void callback(YKResult result, ArrayList<YKTopic> topics, int totalPages, int currentPage) {
        		// Stored on every callback, failed ones included, so the "last refresh" time shown
        		// next reflects the last attempt.
        		saveRefreshTime(System.currentTimeMillis());
        		if(result.isSucceeded()) {
        			// The server's current page becomes the page number that the next loadMore
        			// asks for.
        			mCurrentPage = currentPage;
        			System.out.println("classify activity getdata totalPages = " + totalPages + "  currentPage = " + currentPage);
	        		// A refresh replaces the list wholesale, so topics dropped by the server
	        		// disappear from the screen.
	        		if(isRefresh) {
	        			mTopics.clear();
	        			mTopics.addAll(topics);
	        			mAdapter.notifyDataSetChanged();
	        		}else {
	        			// Deduplicates by ID with a linear scan, which costs O(n·m). Existing IDs
	        			// [a,b] and incoming [b,c] give [a,b,c]. Because added topics join mTopics
	        			// at once, a repeated ID inside one batch is also added only once.
	        			for(int j=0; j<topics.size(); j++) {
		        			YKTopic topic = topics.get(j);
		        			boolean isfind = false;
		        			for(int i=0; i<mTopics.size(); i++) {
		        				if(topic.getID().equals(mTopics.get(i).getID())) {
		        					isfind = true;
		        				}
		        			}
		        			if(!isfind) {
		        				mTopics.add(topic);
		        			}
		        		}
	        			mAdapter.notifyDataSetChanged();
	        		}
        		}else {
        			ToastUtils.showToast(getActivity(), R.layout.net_error_toast_layout);
        		}
                if(mProgressDialog !=null){
            		AppUtil.dismissDialogSafe(mProgressDialog);
            	}
        		mListView.stopRefresh();
            }
        });
	}

	/**
	 * Requests the stored page and, on success, advances mCurrentPage by one no matter what
	 * currentPage the server reports. If a refresh returned page 1, this asks for page 1 and the
	 * counter then becomes 2.
	 */
	private void loadMore(){
		int pageNo = mCurrentPage;
		YKClassifyManager.getInstnace().requestClassifyLoadMore(mCateId, pageNo, new YKClassifyCallback() {
        	@Override
            public void callback(YKResult result, ArrayList<YKTopic> topics, int totalPages, int currentPage) {
        		if(result.isSucceeded()) {
        			System.out.println("classify activity loadmore totalPages = " + totalPages + "  currentPage = " + currentPage);
        			// Incremented before the topics are checked, so even an empty page moves the
        			// counter forward.
        			mCurrentPage ++;
        			if(result.isSucceeded() && topics != null) {
        				if(mTopics == null) {
        					mTopics = topics;
        				}else {
	                		for(int j=0; j<topics.size(); j++) {
	                			YKTopic ykTopic = topics.get(j);
	                			boolean isfind = false;
	                			for(int i=0; i<mTopics.size(); i++) {
	                				if(ykTopic.getID().equals(mTopics.get(i).getID())) {
	                					isfind = true;
	                				}
	                			}
	                			if(!isfind) {
	                				mTopics.add(ykTopic);
	                			}
	                		}
        				}
	                	
            		}
	            	// An empty page leaves the list untouched and shows a centered "no more data"
	            	// toast instead of refreshing the adapter.
	            	if(topics.size() > 0) {
	            		mAdapter.notifyDataSetChanged();
	            	}
	            	if(topics.size() <= 0) {
	            		ToastUtils.showToastInCenter(getActivity(), "没有更多数据了");
	            	}
        		}else {
        			ToastUtils.showToast(getActivity(), R.layout.net_error_toast_layout);
        		}
        		// The footer is stopped on every outcome, so the list can accept the next
        		// load-more gesture.
        		mListView.stopLoadMore();
            }
        });
	}

	/**
	 * Renders mTopics with two layouts per row. The "weibo" source shows the weibo block, and
	 * every other source shows the weixin block with a source icon.
	 */
	private class ClassifyAdapter extends BaseAdapter{

		/**
		 * A single holder field shared by all getView calls; it is reassigned on each call, so it
		 * is only valid inside the current getView.
		 */
		ViewHolder holder = null;
		@Override
		public int getCount() {
			return mTopics == null ? 0 : mTopics.size();
		}

		@Override
		public Object getItem(int position) {
			return mTopics == null ? 0 : mTopics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setSelectItem(int selectItem) {
			mTopics.get(selectItem).setIsRead(true);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
	            v = LayoutInflater.from(getActivity()).inflate(R.layout.classify_list_item_layout, null);
	            holder = new ViewHolder();

	            holder.sourceIcon = (ImageView) v.findViewById(R.id.classify_item_source_icon);

	            holder.weiboLayout = v.findViewById(R.id.classify_item_weibo_layout);
	            holder.weiboBigImg = (YKMultiMediaView) v.findViewById(R.id.classify_item_weibo_big_img);
	            holder.weiboAuthor = (TextView) v.findViewById(R.id.classify_item_weibo_author_text);
	            holder.weiboTitle = (TextView) v.findViewById(R.id.classify_item_weibo_title_text);
	            holder.weiboZhuan = (TextView) v.findViewById(R.id.classify_item_weibo_zhuan_text);
	            holder.weiboCollect = (TextView) v.findViewById(R.id.classify_item_weibo_collect_text);
	            holder.weiboRead = (TextView) v.findViewById(R.id.classify_item_weibo_read_text);

	            holder.weixinLayout = v.findViewById(R.id.classify_item_weixin_layout);
	            holder.weixinBigImg = (YKMultiMediaView) v.findViewById(R.id.classify_item_weixin_big_img);
	            holder.weixinTitle = (TextView) v.findViewById(R.id.classify_item_weixin_title_text);
	            holder.weixinAuthor = (TextView) v.findViewById(R.id.classify_item_weixin_author_text);
	            holder.weixinZhuan = (TextView) v.findViewById(R.id.classify_item_weixin_zhuan_text);
	            holder.weixinCollect = (TextView) v.findViewById(R.id.classify_item_weixin_collect_text);
	            holder.weixinRead = (TextView) v.findViewById(R.id.classify_item_weixin_read_text);
	            v.setTag(holder);
	        } else {
	            holder = (ViewHolder) v.getTag();
	        }
			// Rows are recycled, so each branch below sets visibility, text, alpha and image on
			// every bind. Otherwise values from the previous topic would remain.
			YKTopic topic = mTopics.get(position);
			String source = topic.getmSource().getmType();
			ArrayList<YKImage> images = topic.getmImages();
			// Records a "shown" track for the topic ID on every bind, so a row scrolled back into
			// view is tracked again.
			TrackManager.getInstance().addTrack("http://m.news.example/jinriredian/topicshown?topicid="+topic.getID());
			// 设置已读属性
			if(mReadStore.isExsit(topic.getID())) {
    			topic.setIsRead(true);
    		}
			// Read rows are dimmed to 0.6 alpha on their title text. Unread rows are reset to full
			// alpha with fixed colors, because a recycled view may carry the dimmed state.
			if(WEIBO.equals(source)) {
				holder.weixinLayout.setVisibility(View.GONE);
				holder.weiboLayout.setVisibility(View.VISIBLE);
				if(topic.isIsRead()) {
    				holder.weiboAuthor.setAlpha(0.6f);
    				holder.weiboTitle.setAlpha(0.6f);
    			} else {
    				holder.weiboAuthor.setAlpha(1f);
    				holder.weiboTitle.setAlpha(1f);
    				holder.weiboAuthor.setTextColor(0xff373737);
    				holder.weiboTitle.setTextColor(0xff2f3133);
    			}
				if(!TextUtils.isEmpty(topic.getMuser().getName())) {
					holder.weiboAuthor.setText(topic.getMuser().getName());
				} else {
					holder.weiboAuthor.setText("");
				}
				if(!TextUtils.isEmpty(topic.getMsub_title())) {
					holder.weiboTitle.setText(topic.getMsub_title());
				} else {
					holder.weiboTitle.setText("");
				}
				holder.weiboZhuan.setText("" + topic.getmShareCount());
				holder.weiboCollect.setText("" + topic.getmLikeCount());
				holder.weiboRead.setText("" + topic.getmReadCount());
                // Only the first image is shown; with no images the default list background is set
                // instead.
                if(images != null && images.size() > 0){
                	holder.weiboBigImg.setUrl(images.get(0).getmURL());
                }else{
                	holder.weiboBigImg.setBackgroundResource(R.drawable.new_default_list_bg);
                }
                
			} else {
				holder.weixinLayout.setVisibility(View.VISIBLE);
				holder.weiboLayout.setVisibility(View.GONE);
				// Any source other than "weixin" falls back to the in-app source icon.
				if(WEIXIN.equals(source)) {
					holder.sourceIcon.setBackgroundResource(R.drawable.from_weixin_icon);
				} else {
					holder.sourceIcon.setBackgroundResource(R.drawable.source_own_icon);
				}
				if(topic.isIsRead()) {
    				holder.weixinAuthor.setTextColor(0xff7f7f7f);
    				holder.weixinTitle.setAlpha(0.6f);
    			} else {
    				holder.weixinTitle.setAlpha(1f);
    				holder.weixinAuthor.setTextColor(0xff7f7f7f);
    				holder.weixinTitle.setTextColor(0xff373737);
    			}
				if(!TextUtils.isEmpty(topic.getMuser().getName())) {
					holder.weixinAuthor.setText(topic.getMuser().getName());
				} else {
					holder.weixinAuthor.setText("");
				}
				if(!TextUtils.isEmpty(topic.getmTitle())) {
					holder.weixinTitle.setText(topic.getmTitle());
				} else {
					holder.weixinTitle.setText("");
				}
				holder.weixinZhuan.setText("" + topic.getmShareCount());
				holder.weixinCollect.setText("" + topic.getmLikeCount());
				holder.weixinRead.setText("" + topic.getmReadCount());
				if(images != null && images.size() > 0){
                	holder.weixinBigImg.setUrl(images.get(0).getmURL());
                }else{
                	holder.weixinBigImg.setBackgroundResource(R.drawable.new_default_list_bg);
                }
			}
			return v;
		}
		
	}
	private class ViewHolder {
		ImageView sourceIcon;
		View weiboLayout;
		YKMultiMediaView weiboBigImg;
		TextView weiboAuthor;
		TextView weiboTitle;
		TextView weiboZhuan;
		TextView weiboCollect;
		TextView weiboRead;

		View weixinLayout;
		YKMultiMediaView weixinBigImg;
		TextView weixinTitle;
		TextView weixinAuthor;
		TextView weixinZhuan;
		TextView weixinCollect;
		TextView weixinRead;
	}

	/**
	 * Written to the "classify" preferences file with commit, which writes synchronously before
	 * returning.
	 */
	private void saveRefreshTime(long time) {
		SharedPreferences mySharedPreferences= AppContext.getInstance().getSharedPreferences("classify", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
	    editor.putLong("classify_list_refresh_time", time); 
	    editor.commit();
	}
	
	/**
	 * Returns -1 both when no time has been stored yet and when reading fails for any reason, for
	 * example if the fragment has no activity.
	 */
	private long loadRefreshTime() {
		long refreshTime = -1;
		try {
			SharedPreferences mySharedPreferences= getActivity().getSharedPreferences("classify", Activity.MODE_PRIVATE);  
			refreshTime = mySharedPreferences.getLong("classify_list_refresh_time", -1);
		}catch(Exception e){
			
		}
		return refreshTime;
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies the read mark to the tapped topic after returning from the detail screen,
        // whatever the result code, then clears the pending position.
        if(requestCode == REQUEST_CODE_OPEN_CONTENT && mOpenContentPosition != -1) {
        	mAdapter.setSelectItem(mOpenContentPosition);
            mAdapter.notifyDataSetChanged();
            mOpenContentPosition = -1;
        }
    }

	
	/**
	 * Pull-to-refresh only closes the header; new data comes solely from setFragmentParams and
	 * load-more.
	 */
	@Override
	public void onRefresh() {
		mListView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// Offline, the footer is stopped here, since no callback will come to stop it.
		if(!AppUtil.isNetworkAvailable(getActivity())) {
			ToastUtils.showToast(getActivity(), R.layout.net_error_toast_layout);
			mListView.stopLoadMore();
		} else {
			loadMore();
		}
		
	}
	@Override
	public void onPause() {
		super.onPause();
		System.out.println("fragment pause resume --- onPause --- classify");
	}
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("fragment pause resume --- onResume --- classify");
	}

}
