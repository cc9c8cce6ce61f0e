/*
 * Stand-in for the Tencent Open SDK's UserInfo: answers the profile (nickname, figureurl_qq_2)
 * of the user the Tencent stand-in signed in, or an error when nobody is, on the main looper.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class UserInfo {
	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The real SDK makes a network request. Here the profile comes from
				// Tencent.getSignedInUser and holds only ret, nickname and figureurl_qq_2.
				JSONObject user = Tencent.getSignedInUser();
				if (user == null) {
					listener.onError(new UiError("未登录"));
					return;
				}
				JSONObject info = new JSONObject();
				try {
					info.put("ret", 0);
					info.put("nickname", user.optString("nickname"));
					info.put("figureurl_qq_2", user.optString("figureurl_qq_2"));
				} catch (JSONException e) {
				}
				listener.onComplete(info);
			}
		});
	}
}
