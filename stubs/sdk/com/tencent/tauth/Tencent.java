/*
 * Stand-in for the Tencent Open SDK entry point (com.tencent.tauth.Tencent): no QQ here.
 * QQ sign-in and Qzone share answer onCancel on the main looper, unless a test first calls
 * setNextLogin. The signed-in user is kept in memory until logout.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static JSONObject sNextLogin;
	private static JSONObject sUser;
	private static Bundle sLastShareParams;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** Test hook: the next loginWithOEM signs in as this QQ user instead of cancelling. */
	public static void setNextLogin(String openid, String nickname, String avatarUrl) {
		try {
			JSONObject user = new JSONObject();
			user.put("openid", openid);
			user.put("nickname", nickname);
			user.put("figureurl_qq_2", avatarUrl);
			user.put("access_token", "qq-token-" + openid);
			sNextLogin = user;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The params of the last shareToQzone call, or null. */
	public static Bundle getLastShareParams() {
		return sLastShareParams;
	}

	/** The signed-in QQ user (openid, nickname, figureurl_qq_2, access_token), or null. */
	public static JSONObject getSignedInUser() {
		return sUser;
	}

	public int loginWithOEM(Activity activity, String scope, final IUiListener listener,
			String registerChannel, String installChannel, String businessId) {
		// The real SDK opens QQ or a web login. Here the one-shot hook decides the answer, and
		// sUser is set only when the posted answer runs.
		final JSONObject user = sNextLogin;
		sNextLogin = null;
		post(new Runnable() {
			@Override
			public void run() {
				if (user == null) {
					listener.onCancel();
					return;
				}
				sUser = user;
				JSONObject answer = new JSONObject();
				try {
					answer.put("ret", 0);
					answer.put("openid", user.optString("openid"));
					answer.put("access_token", user.optString("access_token"));
				} catch (JSONException e) {
				}
				listener.onComplete(answer);
			}
		});
		return 0;
	}

	public void logout(Context context) {
		sUser = null;
	}

	/**
	 * Always false, since the stub starts no activity whose result needs routing.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void shareToQzone(Activity activity, Bundle params, final IUiListener listener) {
		// Nothing is shared: the params are only recorded, and the listener always gets onCancel.
		sLastShareParams = new Bundle(params);
		post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel();
			}
		});
	}

	/** Answers arrive later on the main looper, as from the real SDK. */
	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
