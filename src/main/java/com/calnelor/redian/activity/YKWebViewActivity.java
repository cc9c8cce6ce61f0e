/*
 * Loads the url extra into a ProgressWebView and listens to its load states: onPageStart shows and
 * spins the loading image, while onPageFinished and onRecevicedError stop and hide it. Back, from
 * the key or the bottom button, walks the page history before closing. Page start and end go to
 * TrackManager in onStart and onStop, and the web view is resumed, paused and destroyed along with
 * the activity.
 */
package com.calnelor.redian.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.CountUrl;
import com.calnelor.redian.activity.base.BaseActivity;
import com.calnelor.redian.controls.ProgressWebView;
import com.calnelor.redian.track.manager.TrackManager;

/**
 * In-app browser for the String extra "url", with a back bar at the bottom and a spinner while
 * the page loads.
 */
public class YKWebViewActivity extends BaseActivity implements View.OnClickListener, ProgressWebView.onLoadStateListener {

	private ProgressWebView mWebView;
	private ImageView mLoadingImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		mWebView = (ProgressWebView) findViewById(R.id.webview_web);
		mWebView.setLoadStateListener(this);
		mLoadingImg = (ImageView) findViewById(R.id.web_refresh_img);
		findViewById(R.id.webview_bottom_back_btn).setOnClickListener(this);

		String url = getIntent().getStringExtra("url");
		// A missing or empty url closes the screen before anything loads; mWebView is already set,
		// so onDestroy can still use it.
		if (TextUtils.isEmpty(url)) {
			finish();
			return;
		}
		mWebView.loadUrl(this, url);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.webview_bottom_back_btn) {
			onBackPressed();
		}
	}

	/** Goes back in the page history first, and closes the screen when it is empty. */
	@Override
	public void onBackPressed() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The same page name is used for start and end, so the two track events pair up.
		TrackManager.getInstance().addTrack(CountUrl.PAGE_START + "YKWebViewActivity");
	}

	@Override
	protected void onStop() {
		TrackManager.getInstance().addTrack(CountUrl.PAGE_END + "YKWebViewActivity");
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The listener is cleared before destroy, so no load-state callback reaches this activity
		// afterwards.
		mWebView.setLoadStateListener(null);
		mWebView.destroy();
		super.onDestroy();
	}

	private void stopLoadingAnim() {
		mLoadingImg.clearAnimation();
		mLoadingImg.setVisibility(View.GONE);
	}

	@Override
	public void onPageStart() {
		mLoadingImg.setVisibility(View.VISIBLE);
		// A new animation is loaded on each page start and replaces any spin already running.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.refresh_img_rotate_anim);
		animation.setInterpolator(new LinearInterpolator());
		mLoadingImg.startAnimation(animation);
	}

	@Override
	public void onPageFinished() {
		stopLoadingAnim();
	}

	@Override
	public void onRecevicedError() {
		stopLoadingAnim();
	}

	@Override
	public void onLoadResource() {
	}
}
