/*
 * onCreate chooses between the guide and the splash, and both paths end in showMain. The splash
 * path posts mShowMainRunnable on the main-thread Handler to fire after SPLASH_TIME. The guide
 * path waits for the open button on its last page, which also records that the guide has been
 * seen. showMain runs only once thanks to isFinishing, and onDestroy removes the pending runnable
 * so a screen closed early does not open home.
 */
package com.calnelor.redian.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.utils.AppUtil;

/**
 * Launcher. Shows the animated splash, or on the very first launch a guide of four pages whose
 * last page opens the app, then opens home and hands on a pending notification URL.
 */
public class SplashActivity extends Activity implements View.OnClickListener {

	/**
	 * Splash delay in ms before home opens.
	 */
	private static final long SPLASH_TIME = 2000;
	/**
	 * The guide's pages in order; their count also decides which page is last.
	 */
	private static final int[] GUIDE_IMAGES = new int[] {R.drawable.guide_one, R.drawable.guide_two,
			R.drawable.guide_three, R.drawable.guide_four};

	/**
	 * Bound to the main looper, so the delayed showMain runs on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private View mSplashLayout, mGuideLayout, mGuideOpen;
	private ImageView mGifView;
	private ViewPager mGuidePager;

	private Runnable mShowMainRunnable = new Runnable() {
		@Override
		public void run() {
			showMain();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		YKActivityManager.getInstance().registerRootActivity(this);
		mSplashLayout = findViewById(R.id.splash_layout);
		mGifView = (ImageView) findViewById(R.id.splash_gifview);
		mGuideLayout = findViewById(R.id.guide_layout);
		mGuidePager = (ViewPager) findViewById(R.id.guide_contentPager);
		mGuideOpen = findViewById(R.id.guide_open);
		mGuideOpen.setOnClickListener(this);

		// The guide shows until it has been gone through once; a notification goes straight on.
		if (!AppUtil.getSplashState(this) && !YKActivityManager.getInstance().hasNotificationURL()) {
			showGuide();
		} else {
			showSplash();
		}
	}

	private void showSplash() {
		mGuideLayout.setVisibility(View.GONE);
		mSplashLayout.setVisibility(View.VISIBLE);
		// Posted to the view so the frame animation starts after the view is attached; a drawable
		// that is not an AnimationDrawable is just shown still.
		mGifView.post(new Runnable() {
			@Override
			public void run() {
				Drawable d = mGifView.getDrawable();
				if (d instanceof AnimationDrawable) {
					((AnimationDrawable) d).start();
				}
			}
		});
		mHandler.postDelayed(mShowMainRunnable, SPLASH_TIME);
	}

	private void showGuide() {
		mSplashLayout.setVisibility(View.GONE);
		mGuideLayout.setVisibility(View.VISIBLE);
		// Hidden first because onPageSelected does not fire for the initial page 0; with four
		// pages the button appears only on page 3.
		mGuideOpen.setVisibility(View.GONE);
		mGuidePager.setAdapter(new GuideAdapter());
		mGuidePager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The open button is on the last page only.
				mGuideOpen.setVisibility(position == GUIDE_IMAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.guide_open) {
			// The saved flag makes later launches skip the guide.
			AppUtil.saveSplashState(this, true);
			showMain();
		}
	}

	/**
	 * Opens home, then the notification's target above it (started from here, while this screen
	 * still lives), and closes the splash; once only, as it then is finishing.
	 */
	private void showMain() {
		// Both the delayed runnable and the button can reach here; after the first call the
		// activity is finishing, so the second returns.
		if (isFinishing()) {
			return;
		}
		YKActivityManager.getInstance().showMain(this);
		YKActivityManager.getInstance().handleNotificationURL();
		finish();
	}

	@Override
	protected void onDestroy() {
		// Drops a delayed showMain that is still pending.
		mHandler.removeCallbacks(mShowMainRunnable);
		super.onDestroy();
	}

	private class GuideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return GUIDE_IMAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own ImageView, so identity matches view to page.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(SplashActivity.this);
			// FIT_XY stretches the guide picture to fill the pager, ignoring its aspect ratio.
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(GUIDE_IMAGES[position]);
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages that leave the pager's offscreen range are removed, and instantiateItem builds
			// them again when needed.
			container.removeView((View) object);
		}
	}
}
