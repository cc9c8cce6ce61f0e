/* Stand-in for the Weibo open API's user model (the helper the Weibo SDK demo puts in the app). */
package com.calnelor.redian.login;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	private String id;
	private String screen_name;
	private String avatar_large;

	/** Parses a Weibo user JSON; null when it is not JSON. */
	public static User parse(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			User user = new User();
			// Only these three fields are read; a Weibo user JSON carries many more.
			user.id = obj.optString("idstr", obj.optString("id", ""));
			user.screen_name = obj.optString("screen_name", "");
			user.avatar_large = obj.optString("avatar_large", "");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}

	public String getId() {
		return id;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public String getAvatar_large() {
		return avatar_large;
	}

	@Override
	public String toString() {
		return "User{id=" + id + ", screen_name=" + screen_name + ", avatar_large=" + avatar_large + "}";
	}
}
