/*
 * Parses an avatar object. The static parse builds an instance and runs parseData, which reads the
 * id through YKData and then "head_url".
 */
package com.calnelor.redian.model.data;

import com.calnelor.redian.model.base.YKData;

import org.json.JSONObject;

/**
 * A user's avatar: {"head_url"}. The URL is "" when absent.
 */
public class YKAvatar extends YKData {
	private static final long serialVersionUID = 1L;

	private String mHeadUrl = "";

	public YKAvatar() {
	}

	public String getmHeadUrl() {
		return mHeadUrl;
	}

	/**
	 * Never returns null; a null object (no "avatar" key) gives an empty avatar.
	 */
	public static YKAvatar parse(JSONObject object) {
		YKAvatar avatar = new YKAvatar();
		if (object != null) {
			avatar.parseData(object);
		}
		return avatar;
	}

	@Override
	protected void parseData(JSONObject object) {
		super.parseData(object);
		// Only reached through parse with a non-null object; optString gives "" for a missing
		// "head_url".
		mHeadUrl = object.optString("head_url");
	}
}
