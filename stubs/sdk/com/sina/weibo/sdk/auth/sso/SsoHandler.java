/*
 * Stand-in for the Weibo SDK's SsoHandler: no Weibo here. authorizeWeb answers onCancel on the
 * main looper, unless a test first calls setNextAuth, which makes the next one complete with
 * that uid and token (valid for a day).
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private static Bundle sNextAuth;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/** Test hook: the next authorizeWeb signs in as this Weibo uid (numeric) instead of cancelling. */
	public static void setNextAuth(String uid, String accessToken) {
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", accessToken);
		values.putString("expires_in", "86400");
		sNextAuth = values;
	}

	public void authorizeWeb(final WeiboAuthListener listener) {
		// The real SsoHandler opens a web sign-in page. Here no page opens: the one-shot hook
		// decides the answer, and it is cleared so later calls cancel.
		final Bundle values = sNextAuth;
		sNextAuth = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (values == null) {
					listener.onCancel();
				} else {
					listener.onComplete(values);
				}
			}
		});
	}

	/** Nothing to finish: the stand-in starts no Weibo activity. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
