/*
 * Stand-in for the Weibo SDK's WeiboShareSDK: no Weibo here. sendRequest records the request
 * and answers the listener's onCancel on the main looper, unless a test first calls
 * setNextShareResult, which makes the next share answer that errCode to the activity when it
 * is an IWeiboHandler.Response (as a real answer reaching the activity would).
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
	private static Integer sNextResult;
	private static SendMultiMessageToWeiboRequest sLastRequest;

	/** Test hook: the next sendRequest answers BaseResponse.errCode = errCode (0 ok, 1 cancel, 2 fail). */
	public static void setNextShareResult(int errCode) {
		sNextResult = errCode;
	}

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
			public boolean sendRequest(final Activity activity, SendMultiMessageToWeiboRequest request,
					AuthInfo authInfo, String token, final WeiboAuthListener listener) {
				sLastRequest = request;
				final Integer result = sNextResult;
				sNextResult = null;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							listener.onCancel();
						} else if (activity instanceof IWeiboHandler.Response) {
							BaseResponse response = new BaseResponse();
							response.errCode = result;
							((IWeiboHandler.Response) activity).onResponse(response);
						}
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
