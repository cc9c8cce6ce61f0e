/*
 * Stand-in for the Weibo SDK's Oauth2AccessToken: uid, access token and expiry time (ms) of a
 * Weibo sign-in, read from the sign-in answer's Bundle.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String mUid = "";
	private String mToken = "";
	private long mExpiresTime;

	/** Reads "uid", "access_token" and "expires_in" (seconds); null for null. */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		if (values == null) {
			return null;
		}
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(values.getString("uid"));
		token.setToken(values.getString("access_token"));
		// Unlike the real class, no refresh_token is read from the Bundle.
		long expiresIn = 0;
		try {
			expiresIn = Long.parseLong(values.getString("expires_in"));
		} catch (NumberFormatException e) {
		}
		token.setExpiresTime(expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000 : 0);
		return token;
	}

	/** A token is there and has not expired. */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && mExpiresTime > System.currentTimeMillis();
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid == null ? "" : uid;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token == null ? "" : token;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}
}
