/*
 * Stand-in for the Weibo open API's users/show call (the helper the Weibo SDK demo puts in
 * the app): no Weibo here. show answers onWeiboException on the main looper, unless a test
 * first calls setNextUser, which makes the next show complete with that user JSON.
 */
package com.calnelor.redian.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {
	private static String sNextUser;

	/**
	 * Context, app key and token are ignored. show never calls Weibo's users/show; it answers only
	 * from setNextUser.
	 */
	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	/** Test hook: Weibo user JSON ("idstr" or "id", "screen_name", "avatar_large") for the next show. */
	public static void setNextUser(String json) {
		sNextUser = json;
	}

	/** Gets the Weibo profile of uid. */
	public void show(long uid, final RequestListener listener) {
		final String json = sNextUser;
		sNextUser = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (json == null) {
					listener.onWeiboException(new WeiboException("获取微博用户信息失败"));
				} else {
					listener.onComplete(json);
				}
			}
		});
	}
}
