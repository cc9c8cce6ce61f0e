/*
 * Builds a cover header from the first ad of a YKAdsLoader: the constructor inflates the views,
 * hands them to the superclass's init and starts reloadData. reloadData shows the first answer,
 * then asks the loader to refresh, and shows again unless releaseData has run in the meantime.
 * show redraws the picture and title from ad 0 and replaces the click listener, so a tap opens
 * DetailActivity with that ad's topic.
 */
package com.alvoria;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.activity.DetailActivity;
import com.calnelor.redian.activity.YKAdsLoader;
import com.calnelor.redian.activity.YKRecommendationLoaderCallback;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKAd;
import com.calnelor.redian.model.image.YKMultiMediaView;

/**
 * Cover header of the drawer home's discovery list: the first ad's picture and title; a tap opens
 * the ad's topic.
 */
public class XListViewFoundHeader extends XListViewCoverHeader {

	private YKMultiMediaView mCoverImage;
	private TextView mTitleText;
	private YKAdsLoader mLoader;
	/**
	 * Set by releaseData and cleared by reloadData; it guards only the second, refreshed answer,
	 * not the first.
	 */
	private boolean mReleased;

	public XListViewFoundHeader(Context context) {
		super(context);
		View root = LayoutInflater.from(context).inflate(R.layout.found_cover_header_view, this, false);
		addView(root);
		mCoverImage = (YKMultiMediaView) root.findViewById(R.id.found_cover_image);
		mTitleText = (TextView) root.findViewById(R.id.found_cover_title);
		init(context, root, root.findViewById(R.id.found_cover_content), mCoverImage);
		mLoader = new YKAdsLoader();
		reloadData(context);
	}

	/** Shows the cached ads at once, then the server's. */
	public void reloadData(final Context context) {
		mReleased = false;
		mLoader.loadData(new YKRecommendationLoaderCallback() {

			@Override
			public void onComplete(YKResult result) {
				show(context);
				// The refresh starts only after the first load completes, so the two answers
				// arrive in order and the refreshed ad overwrites the first.
				mLoader.refresh(new YKRecommendationLoaderCallback() {

					@Override
					public void onComplete(YKResult result) {
						if (!mReleased) {
							show(context);
						}
					}
				});
			}
		});
	}

	private void show(final Context context) {
		final YKAd ad = mLoader.get(0);
		// With no ad yet, the previous picture, title and click listener stay in place.
		if (ad == null) {
			return;
		}
		mCoverImage.setUrl(ad.getmYkImage().getmURL());
		// An empty title keeps the title already shown.
		if (!TextUtils.isEmpty(ad.getmTitle())) {
			mTitleText.setText(ad.getmTitle());
		}
		// Each show replaces the listener, so a tap opens the ad shown last; the ad is captured
		// when show runs.
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DetailActivity.class);
				// Both the topic object and its ID go to DetailActivity.
				intent.putExtra("topic", ad.getmTopic());
				intent.putExtra("topic_id", ad.getmTopic().getID());
				context.startActivity(intent);
			}
		});
	}

	public void releaseData() {
		mReleased = true;
		mLoader.releaseData();
	}
}
