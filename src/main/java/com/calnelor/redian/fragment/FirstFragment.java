/*
 * Builds a cover page for a news package, with a title, art and a prompt chosen by part of day, a
 * date line and a bobbing arrow. onCreateView reads the title, URL and package time from the
 * fragment arguments, then initView fills the views from those values. When the URL is non-empty,
 * tapping the page opens it in YKWebViewActivity.
 */
package com.calnelor.redian.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.activity.YKWebViewActivity;
import com.calnelor.redian.utils.YKUtil;

/**
 * The lint suppression covers the argument-taking constructor. Values given through it and
 * setPackageTime are kept in the fragment arguments, so an instance recreated through the empty
 * constructor shows the same cover.
 */
@SuppressLint("ValidFragment")
public class FirstFragment extends Fragment {
	/**
	 * Must be set with setPackageTime before the fragment is added; it defaults to 0.
	 */
	private int mPackageTime;
	private String mTitle;
	private TextView mDateText;
	private TextView mDayText;
	private TextView mContentText;
	private ImageView mImageView;
	private ImageView mTimeImage;
	private RelativeLayout mBigLayout;
	private ImageView mUpImage;
	/**
	 * Replaced in onCreateView by the "url" argument, and an empty value leaves the page without a
	 * click action.
	 */
	private String mUrl="";

	public FirstFragment() {

	}

	/**
	 * Puts the title and URL in a new arguments bundle, which setPackageTime later adds to.
	 */
	public FirstFragment(int index, String title,String url) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("url", url);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mTitle = getArguments().getString("title");
		mUrl = getArguments().getString("url");
		// getInt yields 0 when setPackageTime was never called.
		mPackageTime = getArguments().getInt("packageTime");
		View contentView = View.inflate(getActivity(),
				R.layout.first_fragment, null);

		initView(contentView);

		return contentView;
	}

	private void initView(View contentView) {
		mBigLayout = (RelativeLayout) contentView.findViewById(R.id.first_fragment_layout);
		System.out.println("firstFragment murl = "+mUrl);
		if(!mUrl.equals("")){
			mBigLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(getActivity(),YKWebViewActivity.class);
					
					intent.putExtra("url", mUrl);
					startActivity(intent);
				}
			});
		}
		
		mUpImage = (ImageView) contentView.findViewById(R.id.first_fragment_up_img);
		startAnim(mUpImage);
		
		mImageView = (ImageView) contentView.findViewById(R.id.first_image);
		mImageView.setAdjustViewBounds(true);
		// Minimum and maximum height are both 200 dp, which holds the cover image at that height
		// in pixels for the device density.
		mImageView.setMinimumHeight(YKUtil.dip2px(getActivity(), 200));
		mImageView.setMaxHeight(YKUtil.dip2px(getActivity(), 200));
		mTimeImage = (ImageView) contentView.findViewById(R.id.first_time_image);
		mDateText = (TextView) contentView.findViewById(R.id.first_date_text);
		mDayText = (TextView) contentView.findViewById(R.id.first_day_text);
		setDay(mDayText);
		mContentText = (TextView) contentView.findViewById(R.id.first_content_text);
		if(!TextUtils.isEmpty(mTitle)){
			mContentText.setText(mTitle);
		}
		setCoverBg(mImageView);
		setTime(mTimeImage);
		YKUtil.setDates(mDateText, mPackageTime);
	}

	private void startAnim(ImageView imageView) {
	   	 // Moves the arrow from 20 px above its place to 20 px below over 700 ms and then reverses
	   	 // without end, so it bobs 40 px.
	   	 TranslateAnimation anim = new TranslateAnimation(0,0,-20,20);
	        anim.setDuration(700);
	        anim.setRepeatCount(TranslateAnimation.INFINITE);
	        anim.setRepeatMode(Animation.REVERSE);
	        imageView.setAnimation(anim);
	        anim.start();
	}

	/**
	 * Picks the icon for the package time's part of day; when none matches, the background stays
	 * unchanged, and any exception is ignored.
	 */
	private void setTime(ImageView imageview) {
		try {
			if (YKUtil.isMorning(mPackageTime)) {
				imageview.setBackgroundResource(R.drawable.morning_icon);
			} else if (YKUtil.isNoon(mPackageTime)) {
				imageview.setBackgroundResource(R.drawable.noon_icon);
			} else if (YKUtil.isEvening(mPackageTime)) {
				imageview.setBackgroundResource(R.drawable.evening_icon);
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * Checks morning, noon and evening in the same order as setTime and setCoverBg, so the text,
	 * icon and background agree.
	 */
	private void setDay(TextView textView) {

		if (YKUtil.isMorning(mPackageTime)) {
			textView.setText("早报已到，请上拉开始");

		} else if (YKUtil.isNoon(mPackageTime)) {
			textView.setText("午报已到，请上拉开始");

		} else if (YKUtil.isEvening(mPackageTime)) {
			textView.setText("晚报已到，请上拉开始");

		}

	}

	private void setCoverBg(ImageView imageview) {
		if (YKUtil.isMorning(mPackageTime)) {
			imageview.setBackgroundResource(R.drawable.home_cover_morning_bg);
		} else if (YKUtil.isNoon(mPackageTime)) {
			imageview.setBackgroundResource(R.drawable.home_cover_noon_bg);
		} else if (YKUtil.isEvening(mPackageTime)) {
			imageview.setBackgroundResource(R.drawable.home_cover_evening_bg);
		}
	}

	/**
	 * Writes into the arguments bundle, which is null unless the argument-taking constructor ran.
	 * The value is read only in onCreateView, so it must be set before the view is created.
	 */
	public void setPackageTime(int packageTime) {
		getArguments().putInt("packageTime", packageTime);
	}

}
