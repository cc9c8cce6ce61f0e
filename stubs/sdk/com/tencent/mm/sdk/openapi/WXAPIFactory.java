/*
 * Stand-in for the WeChat SDK's WXAPIFactory: hands out an IWXAPI that reports WeChat as not
 * installed (unless a test calls setWXAppInstalled(true)), records the last request sent and
 * never gets an answer from WeChat.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	private static boolean sInstalled;
	private static BaseReq sLastReq;

	/** Test hook: whether the stand-in claims WeChat is installed (default false). */
	public static void setWXAppInstalled(boolean installed) {
		sInstalled = installed;
	}

	/** The last request given to any IWXAPI.sendReq, or null. */
	public static BaseReq getLastReq() {
		return sLastReq;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return sInstalled;
			}

			@Override
			public boolean isWXAppInstalled() {
				return sInstalled;
			}

			/** Records req; true only while WeChat counts as installed. */
			@Override
			public boolean sendReq(BaseReq req) {
				sLastReq = req;
				return sInstalled;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}
		};
	}
}
