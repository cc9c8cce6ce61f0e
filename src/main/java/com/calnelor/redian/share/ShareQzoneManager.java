/*
 * Shares a topic to Qzone through the Tencent SDK from one shared instance. init must run first,
 * because it binds the activity and creates the Tencent instance that later calls use. shareTopic
 * pulls the title, subtitle, link and first image from a topic. share checks for the Qzone or QQ
 * app and builds the parameter bundle, and doShareToQzone sends it on a new thread, after which
 * the listener toasts the outcome. onActivityResult forwards results to the SDK, and destroy drops
 * the activity reference.
 */
package com.calnelor.redian.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.stat.StatService;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.calnelor.fmyoudian.R;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.utils.AppUtil;
import com.calnelor.redian.utils.Util;

import java.util.ArrayList;

public class ShareQzoneManager {
	private Activity mContext;
	
	private static ShareQzoneManager mShareQzoneManager;
	public static ShareQzoneManager getInstance() {
		if (mShareQzoneManager == null) {
			mShareQzoneManager = new ShareQzoneManager();
		}
		return mShareQzoneManager;
	}

	/* 腾讯 */
	private Tencent mTencent;

	public void init(Activity context) {
		mContext = context;

		// A failing statistics call is ignored, so setup still goes on to create the Tencent
		// instance.
		try {
			StatService.trackCustomEvent(mContext, "onCreate", "");
		} catch (Exception e) {
		}

		mTencent = Tencent.createInstance(
				"YOUR_QQ_APP_ID",
				mContext);
	}

	public void shareTopic(YKTopic mTopic) {
		String title = null;
		String desc = null;
		String imageUrl = null;
		if(!TextUtils.isEmpty(mTopic.getmTitle())) {
			title = mTopic.getmTitle();
		}
		if(!TextUtils.isEmpty(mTopic.getMsub_title())) {
			desc = mTopic.getMsub_title();
		}
		String url = mTopic.getmURL().toString();
		// The topic needs at least one image, since get(0) is read unconditionally; an empty URL
		// leaves imageUrl null.
		if(mTopic.getmImages().get(0).getmURL() != null && !TextUtils.isEmpty(mTopic.getmImages().get(0).getmURL())) {
			imageUrl = mTopic.getmImages().get(0).getmURL();
		}
		share(title, desc, url, imageUrl);
	}
	
	public void share(String title, String desc, String url, String imageUrl) {
		// If neither app is installed, only a toast is shown and nothing is sent.
		if(AppUtil.isAppInstalled(mContext, "com.qzone") 
				|| AppUtil.isAppInstalled(mContext, "com.tencent.mobileqq")) {
			final Bundle params = new Bundle();
			params.putInt("req_type", 1);
			if (!TextUtils.isEmpty(title)) {
				params.putString("title", title);
			}
			if (!TextUtils.isEmpty(desc)) {
				params.putString("summary", desc);
			}
			params.putString("targetUrl", url);
			final ArrayList<String> imageUrls = new ArrayList<String>();
			if (!TextUtils.isEmpty(imageUrl)) {
				Log.e("imageUrl", imageUrl);
				imageUrls.add(imageUrl);
			}
			
			// The list is always set, and it is empty when no image URL was given.
			params.putStringArrayList("imageUrl", imageUrls);
			
			doShareToQzone(params);
			
		} else {
			Toast.makeText(mContext, R.string.qq_not_installed, Toast.LENGTH_SHORT).show();
		}
	}

	private IUiListener qZoneShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			Util.toastMessage(mContext, mContext.getString(R.string.share_cancle));
		}

		@Override
		public void onError(UiError e) {
			Util.toastMessage(mContext, "onError: " + e.errorMessage, "e");
		}

		@Override
		public void onComplete(Object response) {
			Util.toastMessage(mContext, mContext.getString(R.string.share_successed));
		}
	};

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results reach the SDK; any other result is dropped here.
		if (resultCode == Activity.RESULT_OK) {
			if(mTencent!=null){
				mTencent.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	private void doShareToQzone(final Bundle params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the calling thread; mTencent must already exist from init.
                mTencent.shareToQzone(mContext, params, qZoneShareListener);
            }
        }).start();
    }
	
	/** Forgets context, unless another activity has taken the manager over since. */
	public void destroy(Activity context) {
		if (mContext == context) {
			mContext = null;
		}
	}
}
