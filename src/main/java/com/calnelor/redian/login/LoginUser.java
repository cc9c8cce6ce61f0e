/*
 * Holds the signed-in user. paseUser keeps the whole login root for getJsonData and turns its
 * "user" object into a YKUser, and the name and avatar getters read through that YKUser.
 */
package com.calnelor.redian.login;

import com.calnelor.redian.model.data.YKAvatar;
import com.calnelor.redian.model.data.YKUser;

import org.json.JSONObject;

/**
 * The signed-in user. Built from a login answer root {"code", "message", "user": User}; the root
 * is kept as-is so it can be broadcast, stored and parsed again.
 */
public class LoginUser {
	private JSONObject mJsonData;
	/**
	 * Starts as an empty YKUser, so the getters have an object to read even before paseUser runs.
	 */
	private YKUser mUser = new YKUser();

	public LoginUser() {
	}

	/**
	 * Reads the root's "user" object. A null root or a root without "user" gives an empty user
	 * (getJsonData() then returns that root, null included).
	 */
	public void paseUser(JSONObject root) {
		mJsonData = root;
		mUser = YKUser.parse(root == null ? null : root.optJSONObject("user"));
	}

	public JSONObject getJsonData() {
		return mJsonData;
	}

	public String getName() {
		return mUser.getName();
	}

	/** Never null. */
	public YKAvatar getAvatar() {
		return mUser.getmAvatar();
	}

	public YKUser getYKUser() {
		return mUser;
	}
}
