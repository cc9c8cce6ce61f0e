/* Stand-in for the WeChat SDK's IWXAPI (see WXAPIFactory for what it answers). */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);

	/** Passes a WeChat answer in intent to handler; false when intent holds none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
