/*
 * A header view that shows the first recommended ad as a topic card: image, title, share, like and
 * read counts, today's date, and a tap that opens the topic's detail screen. Each constructor
 * inflates the card layout and then calls reloadData. That call runs the loader's loadData and,
 * when it completes, getData. getData runs the loader's refresh and fills the card from its first
 * item.
 */
package com.calnelor.redian.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.activity.DetailActivity;
import com.calnelor.redian.activity.YKAdsLoader;
import com.calnelor.redian.activity.YKRecommendationLoaderCallback;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKAd;
import com.calnelor.redian.model.data.YKImage;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.model.image.YKMultiMediaView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DiscoveryHeaderView extends LinearLayout {

	private View mFoundHeaderView;
	private YKMultiMediaView mImageView;
	private TextView mTitle;
	private TextView mDate;
	private TextView mZhuan;
	private TextView mCollect;
	private TextView mRead;
	private ArrayList<YKAd> mYKAds;
	private YKAd mAd;
	private YKAdsLoader mLoader;

	@SuppressLint("NewApi")
	public DiscoveryHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		reloadData(context);
	}
	public DiscoveryHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		reloadData(context);
	}
	public DiscoveryHeaderView(Context context) {
		super(context);
		init(context);
		reloadData(context);
	}

	/**
	 * Each view reference is taken from the inflated card, which is then added as this layout's
	 * only child at full width and wrapped height.
	 */
	private void init(Context context) {
		
		mLoader = new YKAdsLoader();
		mFoundHeaderView = LayoutInflater.from(context).inflate(R.layout.found_header_view, null);
		mImageView = (YKMultiMediaView) mFoundHeaderView.findViewById(R.id.found_header_img);
		mTitle = (TextView) mFoundHeaderView.findViewById(R.id.found_header_title);
		mDate = (TextView) mFoundHeaderView.findViewById(R.id.found_header_date);
		mZhuan = (TextView) mFoundHeaderView.findViewById(R.id.found_header_zhuanfa_text);
		mCollect = (TextView) mFoundHeaderView.findViewById(R.id.found_header_collect_text);
		mRead = (TextView) mFoundHeaderView.findViewById(R.id.found_header_read_text);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mFoundHeaderView, layoutParams);
	}
	
	/**
	 * The result status is not checked: the card is filled only when the loader holds at least one
	 * ad. With none, the card keeps whatever it showed before.
	 */
	public void getData(final Context context) {
		mLoader.refresh(new YKRecommendationLoaderCallback() {

			@Override
			public void onComplete(YKResult result) {

				if (mLoader.getData().size() > 0) {
					mAd = mLoader.getData().get(0);
                    final YKTopic topic = mAd.getmTopic();
                    final YKImage image = mAd.getmYkImage();
                    String url = image.getmURL();
                    mImageView.setUrl(url);

                    String title = mAd.getmTitle();
                    // An empty title leaves the previous or layout-supplied text in place.
                    if (!TextUtils.isEmpty(title)){
                    	mTitle.setText(title);
                    }
                    
                    int share = topic.getmShareCount();
                	mZhuan.setText(""+share);
                	
                	int collect = topic.getmLikeCount();
                	mCollect.setText(""+collect);
                	
                	int read = topic.getmReadCount();
                	mRead.setText(""+read);
                	
                	// The date is the device's current day at fill time, not a date taken from the
                	// ad.
                	mDate.setText(getDate());
                	
                	mFoundHeaderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context,
                                    DetailActivity.class);
                            intent.putExtra("topic", topic);
                            intent.putExtra("topic_id", topic.getID());
                            context.startActivity(intent);
                        }
                    });
				}
			}
			
		});
    }
	
	/**
	 * Chains the two loader calls: getData's refresh starts only after loadData reports
	 * completion.
	 */
	public void reloadData(final Context context) {
		mLoader.loadData(new YKRecommendationLoaderCallback() {

			@Override
			public void onComplete(YKResult result) {
				getData(context);
			}
			
		});
	}
	
	/**
	 * Clears mYKAds only if it is non-null; the loader's own list is not touched.
	 */
	public void releaseData() {
		if(mYKAds != null) {
			mYKAds.clear();
		}
	}
	
	/**
	 * Pattern "yyyy-MM-dd  EEEE" yields the date, two spaces, and the full weekday name in the
	 * default locale.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getDate() {
		Date date = new Date();
		SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd  EEEE");
		return dateFm.format(date);
	}
	
	/**
	 * Returns 0 until the image view has been laid out, since getHeight reflects the last layout
	 * pass.
	 */
	public int getImageHeight() {
		return mImageView.getHeight();
	}

}
