/*
 * Lists one author's topics in a pull-to-load XListView, where the author comes from the "topic"
 * intent extra. onCreate builds the views, then getData fetches the first 20 topics through
 * YKPersonalMediaManager. onLoadMore calls loadMore, which asks for the next 20 after the last
 * loaded ID and adds only the IDs not already in the list. PersonalAdapter renders each topic as
 * either a weibo-style or a weixin-style row and dims topics marked as read in a YKTopicReadStore.
 * Clicking a row marks it read, saves the store and opens DetailActivity for a result, which then
 * flags the row as read.
 */
package com.calnelor.redian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvoria.XListView;
import com.alvoria.XListViewPersonalHeader;
import com.calnelor.fmyoudian.R;
import com.calnelor.redian.activity.base.BaseActivity;
import com.calnelor.redian.controls.CustomProgress;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKImage;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.model.image.YKMultiMediaView;
import com.calnelor.redian.model.managers.YKPeosonalMediaCallback;
import com.calnelor.redian.model.managers.YKPersonalMediaManager;
import com.calnelor.redian.track.manager.TrackManager;
import com.calnelor.redian.utils.AppUtil;
import com.calnelor.redian.utils.ToastUtils;
import com.calnelor.redian.utils.YKTopicReadStore;
import com.calnelor.redian.utils.YKUtil;

import java.util.ArrayList;

public class WeMediaActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener{

    private XListView mXListView;
    private PersonalAdapter mAdapter;
    private ArrayList<YKTopic> mTopicList;
    private ImageView mBackBtn, mNoNetImg;
    /**
     * Shown in onCreate before the first load, and shown again by the no-network image; the load
     * callbacks dismiss it.
     */
    private CustomProgress mProgressDialog;
    /** 打开文章返回的requesCode */
    private static final int REQUEST_CODE_OPEN_CONTENT = 10000;
    /** 打开文章的位置 */
    private int mOpenContentPosition;
    private static final String TAG = "WeMediaActivity";

    private static final String YOUDIAN = "youdian";
    private static final String WEIBO = "weibo";

    private TextView mNameText;
    private XListViewPersonalHeader mPersonalHeaderView;
    private ImageView mRefreshImg;
    private YKTopic mTopic;
    private static final String ID = "&user_id=";

    public static final String USERID = "userid";
    private YKTopicReadStore mReadStore;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wemedia_layout);
        mProgressDialog = CustomProgress.show(this);
        // Read state is kept under the name "personal"; getView consults it and a row click adds
        // to it and writes it out.
        mReadStore = new YKTopicReadStore(this,"personal");
        init();
        mTopicList = new ArrayList<YKTopic>();
        // Without a network no request is sent, so the list stays empty until the no-network image
        // is tapped.
        if (AppUtil.isNetworkAvailable(this)) {
            getData(true);
        } else {
            ToastUtils.showToast(this, R.layout.net_error_toast_layout);
            if (mProgressDialog.isShowing()) {
                AppUtil.dismissDialogSafe(mProgressDialog);
            }
        }
        handleBackGesture(null, this);
    }

    private void init(){
        mBackBtn = (ImageView) findViewById(R.id.we_media_activity_back_btn);
        mBackBtn.setOnClickListener(this);
        mNoNetImg = (ImageView) findViewById(R.id.personal_activity_no_net);
        mNoNetImg.setOnClickListener(this);
        mRefreshImg = (ImageView) findViewById(R.id.personal_refresh_img);

        // The "topic" extra is required: its user supplies the display name, the user ID for both
        // requests and the ID in the tracking events.
        mTopic = (YKTopic) getIntent().getSerializableExtra("topic");
        
        mNameText = (TextView) findViewById(R.id.personal_user_name);
        // The name view keeps its layout default when the user name is empty.
        if(!TextUtils.isEmpty(mTopic.getMuser().getName()))
            mNameText.setText(mTopic.getMuser().getName());
        mXListView = (XListView) findViewById(R.id.personal_activity_listview);
        mPersonalHeaderView = new XListViewPersonalHeader(this);
        mXListView.addHeaderView(mPersonalHeaderView);
        
        // Pull-to-refresh is enabled, but onRefresh only stops the indicator and does not reload.
        mXListView.setPullRefreshState(true);
        mXListView.setPullLoadEnable(true);
        mXListView.setXListViewListener(this);
        mXListView.setOnScrollListener(listener);
       
        mPersonalHeaderView.setData(mTopic);
        mAdapter = new PersonalAdapter();
        mXListView.setAdapter(mAdapter);
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 // Positions 0 and 1 are ignored as header rows. The list index is the position
                 // minus the header count; with a header count of 2, position 5 opens mTopicList
                 // index 3.
                 if (position > 1) {
                    int headCount = mXListView.getHeaderViewsCount();
                    final int i = position  - headCount;
                    mOpenContentPosition = i;
                    if (mTopicList != null) {
                        YKTopic topic = mTopicList.get(i);
                        // The read flag is saved before the detail screen opens, so the row is
                        // dimmed on its next bind even if no result comes back.
                        mReadStore.putReadData(topic.getID());
                        mReadStore.saveDataToFile(WeMediaActivity.this);
                        Intent intent = new Intent(WeMediaActivity.this, DetailActivity.class);
                        intent.putExtra("topic_id", topic.getID());
                        startActivityForResult(intent, REQUEST_CODE_OPEN_CONTENT);
                    }
                }
            }
        });
    
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Marks the opened topic as read and invalidates the list so that rows are rebuilt with
        // dimmed text. It then resets the position to -1 so that a repeated result does not
        // reapply it.
        if(REQUEST_CODE_OPEN_CONTENT == requestCode && mOpenContentPosition != -1){
            mAdapter.setSelectItem(mOpenContentPosition);
            mAdapter.notifyDataSetInvalidated();
            mOpenContentPosition = -1;
        }
    }
    private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // The author's name in the title bar appears only once the estimated scroll offset
            // passes 70 dp, and it is hidden again when the user scrolls back up.
            if(getScrollY() > YKUtil.dip2px(WeMediaActivity.this, 70)){
                mNameText.setVisibility(View.VISIBLE);
            }else{
                mNameText.setVisibility(View.GONE);
            }
        }
    };
    /**
     * When isRefresh is true the list is replaced with the response. Otherwise only topics whose
     * ID is not already present are appended. Every call in this file passes true. On success the
     * list is shown, the no-network image and the refresh animation are hidden, and the header is
     * rebound. Either outcome dismisses the progress dialog and stops the refresh indicator.
     */
    private void getData(final boolean isRefresh) {
        System.out.println("personalMeidActivity load data");
        YKPersonalMediaManager.getInstnace().requestMediaTopicsRefreash(mTopic.getMuser().getmId(),
                20, new YKPeosonalMediaCallback() {

                    @Override
                    public void callback(YKResult result, ArrayList<YKTopic> topics) {
                        System.out.println("personalMeidActivity do callback");
                        if (result.isSucceeded()) {
                            System.out.println("personalMeidActivity result is succeeded");
                            if (isRefresh) {
                                mTopicList.clear();
                                mTopicList.addAll(topics);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                boolean isfind = false;
                                // Duplicate check by ID, linear in the current list for each
                                // incoming topic, so merging n new topics into m existing ones
                                // costs n·m comparisons.
                                for (int j = 0; j < topics.size(); j++) {
                                    YKTopic yk = topics.get(j);
                                    isfind = false;
                                    for (int i = 0; i < mTopicList.size(); i++) {
                                        if (yk.getID().equals(mTopicList.get(i).getID())) {
                                            isfind = true;
                                        }
                                    }
                                    if (!isfind) {
                                        mTopicList.add(yk);
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                            }

                            mXListView.setVisibility(View.VISIBLE);
                            mNoNetImg.setVisibility(View.GONE);
                            mRefreshImg.clearAnimation();
                            mRefreshImg.setVisibility(View.GONE);
                            
                            mPersonalHeaderView.setData(mTopic);
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        } else {
                            System.out.println("personalMeidActivity load fail");
                            ToastUtils.showToast(WeMediaActivity.this,
                                    R.layout.net_error_toast_layout);
                            mRefreshImg.clearAnimation();
                            mRefreshImg.setVisibility(View.GONE);
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        }
                        mXListView.stopRefresh();
                    }
                });
    }

    /**
     * Uses the ID of the last loaded topic as the paging cursor, or an empty string when nothing
     * is loaded yet, and asks for 20 more.
     */
    private void loadMore() {
        String id = "";
        if (mTopicList != null && mTopicList.size() > 0) {
            id = mTopicList.get(mTopicList.size() - 1).getID();
        }
        YKPersonalMediaManager.getInstnace().requestMediaTopicsLoadMore(
                mTopic.getMuser().getmId(), id, 20,
                new YKPeosonalMediaCallback() {

                    @Override
                    public void callback(YKResult result, ArrayList<YKTopic> topics) {
                        // The size before the merge is recorded so that the code can tell
                        // afterwards whether anything new was added.
                        int ouldCount = 0;
                        if (mTopicList != null) {
                            ouldCount = mTopicList.size();
                        }
                        mXListView.stopLoadMore();
                        if (result.isSucceeded() && topics != null) {
                            if (mTopicList == null) {
                                // The response list itself becomes the backing list in this
                                // branch.
                                mTopicList = topics;
                            } else {
                                boolean isfind = false;
                                YKTopic ykTopic;
                                for (int j = 0; j < topics.size(); j++) {
                                    ykTopic = topics.get(j);
                                    isfind = false;
                                    for (int i = 0; i < mTopicList.size(); i++) {
                                        if (ykTopic.getID().equals(mTopicList.get(i).getID())) {
                                            isfind = true;
                                        }
                                    }
                                    if (!isfind) {
                                        mTopicList.add(ykTopic);
                                    }
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            // If every returned topic was already present (or none came back), the
                            // size is unchanged and a "no more data" toast is shown. For example,
                            // 20 loaded plus 5 returned duplicates leaves 20.
                            if (mTopicList.size() == ouldCount) {
                                Toast.makeText(WeMediaActivity.this,
                                        R.string.home_no_more_data, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A failure, or a success with a null list, stops the load-more footer
                            // and shows the network-error toast.
                            mXListView.stopLoadMore();
                            ToastUtils
                                    .showToast(WeMediaActivity.this, R.layout.net_error_toast_layout);
                        }
                    }
                });
    }
    /**
     * Estimates the list's vertical scroll from the second visible child as firstVisiblePosition ×
     * child height minus that child's top. It assumes that all rows are the same height. With
     * first visible position 2, height 100 and top −30, the result is 230. It returns 0 when the
     * adapter is empty or the child does not exist.
     */
    private int getScrollY() {
        if (mAdapter.getCount() > 0) {
            View child = mXListView.getChildAt(1);
            if (child != null) {
                int firstVisiblePosition = mXListView.getFirstVisiblePosition();
                int top = child.getTop();
                return -top + firstVisiblePosition * child.getHeight();
            }
        }
        return 0;
    }
    private class PersonalAdapter extends BaseAdapter {
        /**
         * One holder field is shared across getView calls and is reassigned on every bind, so it
         * is valid only within a single call.
         */
        ViewHolder holder = null;
        @Override
        public int getCount() {
            return mTopicList == null ? 0 : mTopicList.size();
        }
        @Override
        public Object getItem(int position) {
            return mTopicList == null ? null : mTopicList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * Sets the read flag on the topic object itself; it takes effect only when the list is
         * redrawn.
         */
        public void setSelectItem(int selectItem) {
            YKTopic topic = mTopicList.get(selectItem);
            topic.setIsRead(true);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each new row inflates both the weibo and the weixin layouts, and getView toggles
            // which one is visible, so any recycled row can show either style.
            if (convertView == null) {
                convertView = LayoutInflater.from(WeMediaActivity.this).inflate(
                        R.layout.classify_list_item_layout, null);
                holder = new ViewHolder();
                holder.sourceIcon = (ImageView) convertView.findViewById(R.id.classify_item_source_icon);
                holder.weiboLayout = convertView.findViewById(R.id.classify_item_weibo_layout);
                holder.weiboBigImg = (YKMultiMediaView) convertView
                        .findViewById(R.id.classify_item_weibo_big_img);
                holder.weiboAuthor = (TextView) convertView
                        .findViewById(R.id.classify_item_weibo_author_text);
                holder.weiboTitle = (TextView) convertView
                        .findViewById(R.id.classify_item_weibo_title_text);
                holder.weiboZhuan = (TextView) convertView
                        .findViewById(R.id.classify_item_weibo_zhuan_text);
                holder.weiboCollect = (TextView) convertView
                        .findViewById(R.id.classify_item_weibo_collect_text);
                holder.weiboRead = (TextView) convertView
                        .findViewById(R.id.classify_item_weibo_read_text);

                holder.weixinLayout = convertView.findViewById(R.id.classify_item_weixin_layout);
                holder.weixinBigImg = (YKMultiMediaView) convertView
                        .findViewById(R.id.classify_item_weixin_big_img);
                holder.weixinTitle = (TextView) convertView
                        .findViewById(R.id.classify_item_weixin_title_text);
                holder.weixinAuthor = (TextView) convertView
                        .findViewById(R.id.classify_item_weixin_author_text);
                holder.weixinZhuan = (TextView) convertView
                        .findViewById(R.id.classify_item_weixin_zhuan_text);
                holder.weixinCollect = (TextView) convertView
                        .findViewById(R.id.classify_item_weixin_collect_text);
                holder.weixinRead = (TextView) convertView
                        .findViewById(R.id.classify_item_weixin_read_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            YKTopic topic = mTopicList.get(position);
            String source = topic.getmSource().getmType();
            System.out.println("wemedia activity source = " + source);
            ArrayList<YKImage> images = topic.getmImages();
            // Topics recorded in the read store are marked read on every bind, which also carries
            // read state over from earlier sessions.
            if(mReadStore.isExsit(topic.getID())){
                topic.setIsRead(true);
            }
            // A "weibo" source uses the weibo layout with the sub-title as its text. Every other
            // source uses the weixin layout with the main title, and the "youdian" source is told
            // apart there only by its icon.
            if (WEIBO.equals(source)) {
                holder.weixinLayout.setVisibility(View.GONE);
                holder.weiboLayout.setVisibility(View.VISIBLE);
                if (topic.isIsRead()) {
                    // Read rows are dimmed to 60% opacity, and unread rows are reset to full
                    // opacity and fixed colors because the row view may be recycled.
                    holder.weiboAuthor.setAlpha(0.6f);
                    holder.weiboTitle.setAlpha(0.6f);
                } else {
                    holder.weiboAuthor.setAlpha(1f);
                    holder.weiboTitle.setAlpha(1f);
                    holder.weiboAuthor.setTextColor(0xFF373737);
                    holder.weiboTitle.setTextColor(0xFF2F3133);
                }

                // The author text is set only when a name exists, so a recycled row can keep the
                // previous row's author.
                if (!TextUtils.isEmpty(topic.getMuser().getName())) {
                    holder.weiboAuthor.setText(topic.getMuser().getName());
                }

                if (!TextUtils.isEmpty(topic.getMsub_title())) {
                    holder.weiboTitle.setText(topic.getMsub_title());
                } else {
                    holder.weiboTitle.setText("");
                }

                holder.weiboZhuan.setText(topic.getmShareCount() + "");
                holder.weiboCollect.setText(topic.getmLikeCount() + "");
                holder.weiboRead.setText(topic.getmReadCount() + "");
                // Shows the first image when there is one; otherwise it sets a default background.
                if (images != null && images.size() > 0) {
                    holder.weiboBigImg.setUrl(images.get(0).getmURL());
                } else {
                    holder.weiboBigImg.setBackgroundResource(R.drawable.new_default_list_bg);
                }

            } else {
                holder.weixinLayout.setVisibility(View.VISIBLE);
                holder.weiboLayout.setVisibility(View.GONE);
                // The source icon is set only in the weixin branch, since the weibo layout uses no
                // source icon.
                if (YOUDIAN.equals(source)) {
                    holder.sourceIcon.setBackgroundResource(R.drawable.source_own_icon);
                } else {
                    holder.sourceIcon.setBackgroundResource(R.drawable.from_weixin_icon);
                }

                if (topic.isIsRead()) {
                    holder.weixinAuthor.setTextColor(0xFF7F7F7F);
                    holder.weixinTitle.setAlpha(0.6f);

                } else {
                    holder.weixinAuthor.setTextColor(0xFF7F7F7F);
                    holder.weixinTitle.setAlpha(1f);
                    holder.weixinTitle.setTextColor(0xFF373737);
                }

                if (!TextUtils.isEmpty(topic.getMuser().getName())) {
                    holder.weixinAuthor.setText(topic.getMuser().getName());
                }

                if (!TextUtils.isEmpty(topic.getmTitle())) {
                    holder.weixinTitle.setText(topic.getmTitle());
                } else {
                    holder.weixinTitle.setText("");
                }

                holder.weixinZhuan.setText(topic.getmShareCount() + "");
                holder.weixinCollect.setText(topic.getmLikeCount() + "");
                holder.weixinRead.setText(topic.getmReadCount() + "");
                if (images != null && images.size() > 0) {
                    holder.weixinBigImg.setUrl(images.get(0).getmURL());
                }
                else {
                    holder.weixinBigImg.setBackgroundResource(R.drawable.new_default_list_bg);
                }
            }
            return convertView;
        }
    }
    /**
     * Caches the child views of both row styles so that a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder {
        // weibo
        View weiboLayout;
        YKMultiMediaView weiboBigImg;
        TextView weiboAuthor, weiboTitle, weiboZhuan, weiboCollect, weiboRead;
        ImageView sourceIcon;
        // weixin
        View weixinLayout;
        YKMultiMediaView weixinBigImg;
        TextView weixinTitle, weixinAuthor, weixinZhuan, weixinCollect, weixinRead;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.we_media_activity_back_btn:
                TrackManager.getInstance().addTrack("http://m.analytics.example/jinriredian/back");
                finish();
                break;
            // Retry after a failure: shows a new progress dialog and reloads the first page,
            // replacing the list.
            case R.id.personal_activity_no_net:
                mProgressDialog = CustomProgress.show(this);
                getData(true);
                break;
            default:
                break;
        }
    }
    @Override
    public void onRefresh() {
        mXListView.stopRefresh();
    }
    @Override
    public void onLoadMore() {
        loadMore();
    }

    @Override
    protected void onDestroy() {
        releaseData();
        super.onDestroy();
    }
    /**
     * Empties the topic list and releases the header and read store. After this call the read
     * store is null, so it must run only at teardown, as onDestroy does.
     */
    public void releaseData() {
        if (mTopicList != null) {
            mTopicList.clear();
        }
        if(mPersonalHeaderView!=null){
            mPersonalHeaderView.releaseData();
        }
        if(mReadStore != null){
            mReadStore.releaseData();
            mReadStore = null;
        }
   
    }
    @Override
    protected void onStart() {
        // The start event carries the author's user ID so that page views can be attributed per
        // author.
        TrackManager.getInstance().addTrack(
                "http://m.analytics.example/jinriredian/page_start?&page_name=WeMediaActivity" + ID + mTopic.getMuser().getmId());
        super.onStart();
    }
    @Override
    protected void onStop() {
        TrackManager.getInstance().addTrack(
                "http://m.analytics.example/jinriredian/page_end?&page_name=WeMediaActivity" + ID + mTopic.getMuser().getmId());
        super.onStop();
    }
    @Override
    public void onBackPressed() {
        // Records the back event, which the back button also records, before the default back
        // handling finishes the activity.
        TrackManager.getInstance().addTrack("http://m.analytics.example/jinriredian/back");
        super.onBackPressed();
    }
}
