/* Stand-in for the Tencent Open SDK's QQToken: the access token of the stand-in's signed-in QQ user. */
package com.tencent.connect.auth;

import org.json.JSONObject;

import com.tencent.tauth.Tencent;

public class QQToken {
	/** null while nobody is signed in. */
	public String getAccessToken() {
		// Unlike the real token, nothing is stored; each call reads the current signed-in user.
		JSONObject user = Tencent.getSignedInUser();
		return user == null ? null : user.optString("access_token");
	}
}
