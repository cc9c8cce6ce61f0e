/*
 * Shows one media user's topics in a list under a profile header. The topic passed as an intent
 * extra supplies the user id and the header data. If the network is up, onCreate fetches the first
 * 20 topics; if not, it shows a tappable no-network image. Further pages are requested with the id
 * of the last loaded topic. Both loaders merge results into a shared list, skipping ids already
 * present, before notifying the adapter. Scrolling past about 70 dp reveals the user name, and
 * tapping a row opens its detail screen.
 */
package com.calnelor.redian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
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
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.model.image.YKMultiMediaView;
import com.calnelor.redian.model.managers.YKPeosonalMediaCallback;
import com.calnelor.redian.model.managers.YKPersonalMediaManager;
import com.calnelor.redian.utils.AppUtil;
import com.calnelor.redian.utils.ToastUtils;
import com.calnelor.redian.utils.YKUtil;

import java.util.ArrayList;

public class PersonalMediaActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {

    private static final String TAG = "PersonalMediaActivity";
    private PersonalAdapter mAdapter;

    public static final String USERID = "userid";
    private YKTopic mTopic;
    /**
     * Backing list for the adapter. It is created in onCreate after init, so the adapter is
     * attached while the list is still null and reports zero rows.
     */
    private ArrayList<YKTopic> mTopicList;
    private ImageView mBackBtn;
    private ImageView mNoNetImg;
    private ImageView mRefreshImg;
    private TextView mNameText;

    private XListViewPersonalHeader mPersonalHeaderView;
    private XListView mXListView;
    private CustomProgress mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_activity);
        // init must run first, because it reads the topic extra and finds the list view that the
        // branch below toggles.
        init();
        mTopicList = new ArrayList<YKTopic>();
        if (AppUtil.isNetworkAvailable(this)) {
            mXListView.setVisibility(View.VISIBLE);
            mNoNetImg.setVisibility(View.GONE);
            getData(true);
        } else {
            mXListView.setVisibility(View.GONE);
            mNoNetImg.setVisibility(View.VISIBLE);
        }
        handleBackGesture(null, this);
    }

    private void init() {
        mBackBtn = (ImageView) findViewById(R.id.personal_bottom_back_btn);
        mBackBtn.setOnClickListener(this);
        mNoNetImg = (ImageView) findViewById(R.id.personal_activity_no_net);
        mNoNetImg.setOnClickListener(this);
        mRefreshImg = (ImageView) findViewById(R.id.personal_refresh_img);
        // The screen needs a serializable "topic" extra whose user is set, since the name and user
        // id are read from it directly.
        mTopic = (YKTopic) getIntent().getSerializableExtra("topic");
        mNameText = (TextView) findViewById(R.id.personal_user_name);
        if (!TextUtils.isEmpty(mTopic.getMuser().getName())) {
            mNameText.setText(mTopic.getMuser().getName());
        }
        mXListView = (XListView) findViewById(R.id.personal_activity_listview);
        mPersonalHeaderView = new XListViewPersonalHeader(this);
        mXListView.addHeaderView(mPersonalHeaderView);
        mXListView.setTouchEventToggle(mPersonalHeaderView);
        // Only pull-up loading is enabled, so new pages arrive through onLoadMore.
        mXListView.setPullRefreshEnable(false);
        mXListView.setPullLoadEnable(true);
        mXListView.setXListViewListener(this);
        mXListView.setOnScrollListener(listener);
        mPersonalHeaderView.setData(mTopic);
        mAdapter = new PersonalAdapter();
        mXListView.setAdapter(mAdapter);
    }

    /**
     * Requests the newest 20 topics for the user. When isRefresh is true the list is replaced;
     * otherwise results are appended after dropping ids already held. Every caller here passes
     * true.
     */
    private void getData(final boolean isRefresh) {
        // A progress dialog opens on each call and is dismissed in both callback branches.
        mProgressDialog = CustomProgress.show(this);
        YKPersonalMediaManager.getInstnace().requestMediaTopicsRefreash(mTopic.getMuser().getmId(), 20,
                new YKPeosonalMediaCallback() {

                    @Override
                    public void callback(YKResult result, ArrayList<YKTopic> topics) {
                        if (result.isSucceeded()) {
                            if (isRefresh) {
                                mTopicList.clear();
                                mTopicList.addAll(topics);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // Each incoming topic is compared with every held id, so 20 new
                                // topics against 40 held topics make 800 comparisons.
                                for (int j = 0; j < topics.size(); j++) {
                                    YKTopic yk = topics.get(j);
                                    boolean isfind = false;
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
                            // On success the list replaces the no-network image, so tapping that
                            // image after an offline start can recover the screen.
                            mXListView.setVisibility(View.VISIBLE);
                            mNoNetImg.setVisibility(View.GONE);
                            mXListView.stopRefresh();
                            mRefreshImg.clearAnimation();
                            mRefreshImg.setVisibility(View.GONE);
                            mPersonalHeaderView.setData(mTopic);
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        } else {
                            mRefreshImg.clearAnimation();
                            mRefreshImg.setVisibility(View.GONE);
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            // A failure leaves the current list and its visibility unchanged and
                            // shows a network-error toast built from a layout.
                            ToastUtils.showToast(PersonalMediaActivity.this, R.layout.net_error_toast_layout);
                        }
                    }
                });
    }

    /**
     * Asks for 20 topics after the last loaded topic's id; with an empty list the id stays empty.
     */
    private void loadMore() {

        String id = "";
        if (mTopicList != null && mTopicList.size() > 0) {
            id = mTopicList.get(mTopicList.size() - 1).getID();
        }

        YKPersonalMediaManager.getInstnace().requestMediaTopicsLoadMore(mTopic.getMuser().getmId(), id, 20,
                new YKPeosonalMediaCallback() {

                    @Override
                    public void callback(YKResult result, ArrayList<YKTopic> topics) {
                        // The size before merging lets the callback tell whether any new topic was
                        // added.
                        int ouldCount = 0;
                        if (mTopicList != null) {
                            ouldCount = mTopicList.size();
                        }
                        // The footer's loading state is stopped first, so it ends on both success
                        // and failure.
                        mXListView.stopLoadMore();
                        if (result.isSucceeded() && topics != null) {
                            if (mTopicList == null) {
                                // If the list is null, the returned list is adopted as is, without
                                // deduplication.
                                mTopicList = topics;
                            } else {
                                for (int j = 0; j < topics.size(); j++) {
                                    YKTopic ykTopic = topics.get(j);
                                    boolean isfind = false;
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
                            // Equal sizes mean every returned topic was a duplicate or none came
                            // back. For example, with 40 before and 40 after, the no-more-data
                            // toast is shown.
                            if (mTopicList.size() == ouldCount) {
                                Toast.makeText(PersonalMediaActivity.this, R.string.home_no_more_data,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            mXListView.stopLoadMore();
                            ToastUtils.showToast(PersonalMediaActivity.this, R.layout.net_error_toast_layout);
                        }
                    }
                });
    }

    private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The name label appears once the list has scrolled more than 70 dp, converted to
            // pixels for the screen density.
            if (getScrollY() > YKUtil.dip2px(PersonalMediaActivity.this, 70.0F)) {
                mNameText.setVisibility(View.VISIBLE);
            } else {
                mNameText.setVisibility(View.GONE);
            }
        }
    };

    // Approximate scroll offset, measured from the first item after the header.
    private int getScrollY() {
        // The second visible child is measured, and its height is multiplied by the first visible
        // position, which assumes equal row heights. Example: position 3, row height 200 px and
        // top -50 give 50 + 600 = 650.
        int top = 0;
        if (mAdapter.getCount() > 0) {
            View c = mXListView.getChildAt(1);
            if (c != null) {
                int firstVisiblePosition = mXListView.getFirstVisiblePosition();
                int top2 = c.getTop();
                top = -top2 + c.getHeight() * firstVisiblePosition;
            }
            return top;
        }
        return top;
    }

    /**
     * Shows the refresh icon spinning at an even speed through a linear interpolator; the data
     * callbacks clear the animation and hide the icon.
     */
    private void startAnim() {
        mRefreshImg.setVisibility(View.VISIBLE);
        Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.refresh_img_rotate_anim);
        LinearInterpolator polator = new LinearInterpolator();
        rotateAnim.setInterpolator(polator);
        mRefreshImg.startAnimation(rotateAnim);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_bottom_back_btn:
                finish();
                break;
            // Tapping the no-network image retries a full refresh.
            case R.id.personal_activity_no_net:
                getData(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        startAnim();
        getData(true);
        mPersonalHeaderView.setData(mTopic);
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    /**
     * Reads the activity's topic list directly. Rows keep a view holder in their tag to avoid
     * repeated view lookups.
     */
    private class PersonalAdapter extends BaseAdapter {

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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(PersonalMediaActivity.this).inflate(
                        R.layout.personal_listview_item_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.mTitleText = (TextView) convertView.findViewById(R.id.personal_listview_item_title);
                viewHolder.mTimeText = (TextView) convertView.findViewById(R.id.personal_listview_item_time);
                viewHolder.mImage = (YKMultiMediaView) convertView.findViewById(R.id.personal_listview_item_image);
                viewHolder.mOriginal = (TextView) convertView.findViewById(R.id.personal_listview_item_original);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (mTopicList.get(position).isMis_original()) {
                viewHolder.mOriginal.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mOriginal.setVisibility(View.GONE);
            }
            viewHolder.mTitleText.setText(mTopicList.get(position).getmTitle());
            // The creation timestamp is narrowed to int before formatting.
            viewHolder.mTimeText
                    .setText(AppUtil.timestampToString((int) mTopicList.get(position).getmCreated_at()));
            // While the list is scrolling no image URL is set, so thumbnails load only for rows
            // bound after scrolling stops.
            if (mXListView.isScrolling()) {
                viewHolder.mImage.setUrl(null, false);
            } else {
                viewHolder.mImage.setUrl(mTopicList.get(position).getmThumbnail().getmURL(), false);
            }
            Log.e("-----------", mTopicList.get(position).getmThumbnail().getmURL().toString());

            // A new click listener is attached on every bind, so a recycled row captures its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean isOriginal = mTopicList.get(position).isMis_original();
                    Intent intent = new Intent(PersonalMediaActivity.this, DetailActivity.class);
                    intent.putExtra("topic_id", mTopicList.get(position).getID());
                    // Original topics open the detail screen with show type "jing", and all others
                    // with "found".
                    if (isOriginal) {
                        intent.putExtra("showtype", "jing");
                    } else {
                        intent.putExtra("showtype", "found");
                    }
                    PersonalMediaActivity.this.startActivity(intent);
                }
            });

            return convertView;
        }

    }

    private class ViewHolder {
        private TextView mTitleText;
        private TextView mTimeText;
        private YKMultiMediaView mImage;
        private TextView mOriginal;
    }

    @Override
    protected void onDestroy() {
        // Clears the list and releases header resources before the activity is torn down.
        releaseData();
        super.onDestroy();
    }
    /**
     * Each part is null-checked, so a part that was never created is skipped.
     */
    public void releaseData() {
        if(mTopicList!=null){
            mTopicList.clear();
        }
        if(mPersonalHeaderView!=null){
            mPersonalHeaderView.releaseData();
        }
    }

}
