/*
 * Stand-in for the Weibo SDK's WeiboShareSDK: no Weibo here. sendRequest records the request
 * and answers the listener's onCancel on the main looper.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {
	private static SendMultiMessageToWeiboRequest sLastRequest;

	/** The last request given to sendRequest, or null. */
	public static SendMultiMessageToWeiboRequest getLastRequest() {
		return sLastRequest;
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request,
					AuthInfo authInfo, String token, final WeiboAuthListener listener) {
				sLastRequest = request;
				// No share happens. The auth listener always gets onCancel, and
				// handleWeiboResponse below never passes a share answer to a handler.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onCancel();
					}
				});
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				return false;
			}
		};
	}
}
