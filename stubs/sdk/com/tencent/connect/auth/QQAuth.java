/* Stand-in for the Tencent Open SDK's QQAuth: only hands out the QQToken of the signed-in user. */
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
	private QQToken mToken = new QQToken();

	public static QQAuth createInstance(String appId, Context context) {
		// The appId and context are dropped; the real QQAuth keeps the app id.
		return new QQAuth();
	}

	public QQToken getQQToken() {
		return mToken;
	}
}
