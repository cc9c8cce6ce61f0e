/*
 * Stand-in for the WeChat SDK's WXAPIFactory: hands out an IWXAPI that reports WeChat as not
 * installed (unless a test calls setWXAppInstalled(true)) and records the last request sent. A
 * sign-in gets no answer unless a test calls setNextAuth; then it is delivered as WeChat does, by
 * starting <package>.wxapi.WXEntryActivity, whose handleIntent hands it on as a SendAuth.Resp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	private static boolean sInstalled;
	private static BaseReq sLastReq;
	private static Intent sNextAuth;

	/** Test hook: whether the stand-in claims WeChat is installed (default false). */
	public static void setWXAppInstalled(boolean installed) {
		sInstalled = installed;
	}

	/** Test hook: the next sign-in is answered with errCode and, when it is ERR_OK, code. */
	public static void setNextAuth(int errCode, String code) {
		sNextAuth = new Intent().putExtra("wx_auth_errcode", errCode).putExtra("wx_auth_code", code);
	}

	/** The last request given to any IWXAPI.sendReq, or null. */
	public static BaseReq getLastReq() {
		return sLastReq;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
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
				// Nothing is handed to WeChat. Only a SendAuth.Req with a pending setNextAuth
				// answer gets a reply, and the hook is cleared after one use, so shares never get
				// an answer.
				if (sInstalled && req instanceof SendAuth.Req && sNextAuth != null) {
					String pkg = context.getPackageName();
					context.startActivity(sNextAuth.setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					sNextAuth = null;
				}
				return sInstalled;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// Reads only the extras set by setNextAuth and always builds a SendAuth.Resp,
				// where the real SDK decodes WeChat's own intent.
				if (intent == null || !intent.hasExtra("wx_auth_errcode")) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra("wx_auth_errcode", 0);
				resp.code = intent.getStringExtra("wx_auth_code");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
