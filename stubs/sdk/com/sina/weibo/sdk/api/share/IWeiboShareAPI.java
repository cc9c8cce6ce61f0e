/* Stand-in for the Weibo SDK's IWeiboShareAPI (see WeiboShareSDK for what it answers). */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {
	boolean registerApp();

	boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
			String token, WeiboAuthListener listener);

	/** Passes a Weibo share answer in intent to handler; false when intent holds none. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
