/*
 * Parses a category object. The static parse builds an instance and runs parseData, which reads
 * "id" through YKData and then "name".
 */
package com.calnelor.redian.model.data;

import com.calnelor.redian.model.base.YKData;

import org.json.JSONObject;

/**
 * A topic's category: {"id", "name"}. The name is "" when absent.
 */
public class YKCategory extends YKData {
	private static final long serialVersionUID = 1L;

	private String mName = "";

	public YKCategory() {
	}

	public String getmName() {
		return mName;
	}

	/**
	 * Never returns null; a null object gives an empty category.
	 */
	public static YKCategory parse(JSONObject object) {
		YKCategory category = new YKCategory();
		if (object != null) {
			category.parseData(object);
		}
		return category;
	}

	@Override
	protected void parseData(JSONObject object) {
		super.parseData(object);
		// Only reached through parse with a non-null object; optString turns a missing "name" into
		// "".
		mName = object.optString("name");
	}
}
