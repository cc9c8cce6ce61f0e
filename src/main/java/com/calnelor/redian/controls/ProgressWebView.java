package com.calnelor.redian.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.calnelor.redian.activity.YKActivityManager;
import com.calnelor.redian.activity.YKURIParser;
import com.calnelor.redian.utils.YKUrlUtil;

/**
 * WebView with a thin progress bar along its top. Links of the app's own schemes
 * (redianaction://, redian://) open screens instead of loading.
 */
public class ProgressWebView extends WebView {

	/** Page load events, on the main thread. */
	public interface onLoadStateListener {
		public void onPageStart();
		public void onPageFinished();
		public void onRecevicedError();
		public void onLoadResource();
	}

	/**
	 * Child view of the WebView itself, laid out at the top-left corner through AbsoluteLayout
	 * params.
	 */
	private ProgressBar mProgressBar;
	/**
	 * Null until loadUrl(Activity, String) runs; shouldOverrideUrlLoading hands it to both link
	 * handlers.
	 */
	private Activity mActivity;
	/**
	 * May be null; every callback checks it before calling.
	 */
	private onLoadStateListener mLoadStateListener;

	@SuppressWarnings("deprecation")
	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// The ClipDrawable shows the coloured fill only up to the bar's level, so progress 40
		// fills the left 40% of the width.
		mProgressBar.setProgressDrawable(new ClipDrawable(new ColorDrawable(0xffd84a4a), Gravity.LEFT,
				ClipDrawable.HORIZONTAL));
		// 3dp in pixels, truncated: density 1.5 gives 4.5, which is stored as 4.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		mProgressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
		// Hidden until the first progress report below 100.
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar);

		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		setWebViewClient(new ProgressWebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 100 means loaded, and any lower value shows the bar again, so a new load after a
				// finished one brings it back.
				if (newProgress >= 100) {
					mProgressBar.setVisibility(View.GONE);
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	public void setLoadStateListener(onLoadStateListener listener) {
		mLoadStateListener = listener;
	}

	/** Loads url; activity is the screen that links tapped in the page start from. */
	public void loadUrl(Activity activity, String url) {
		mActivity = activity;
		loadUrl(url);
	}

	private class ProgressWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true consumes the link so the WebView does not navigate; the false at the
			// end lets it load the URL itself.
			if (YKUrlUtil.treatYokaUrl(mActivity, url)) {
				return true;
			}
			if (url != null && url.startsWith("redian://")) {
				// getInstance() sets up the parser's schemes and hosts.
				YKActivityManager.getInstance();
				Intent intent = YKURIParser.getInstance().handleURL(mActivity, url);
				if (intent != null) {
					mActivity.startActivity(intent);
				}
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (mLoadStateListener != null) {
				mLoadStateListener.onPageStart();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hides the bar whatever progress value was reported last.
			mProgressBar.setVisibility(View.GONE);
			if (mLoadStateListener != null) {
				mLoadStateListener.onPageFinished();
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A failed load also hides the bar, so it is not left stuck part way.
			mProgressBar.setVisibility(View.GONE);
			if (mLoadStateListener != null) {
				mLoadStateListener.onRecevicedError();
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			if (mLoadStateListener != null) {
				mLoadStateListener.onLoadResource();
			}
		}
	}
}
