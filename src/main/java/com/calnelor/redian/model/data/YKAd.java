/*
 * Holds an ad entry built from JSON: a topic, a title, an image and a link object. The static
 * parse method creates an instance with defaults and, for a non-null object, runs parseData.
 * parseData lets the YKData base read first, then fills these fields in separately guarded steps,
 * so one bad key cannot stop the rest.
 */
package com.calnelor.redian.model.data;

import com.calnelor.redian.model.base.YKData;

import org.json.JSONObject;

/**
 * <p>
 * YKAd
 * 
 */

public class YKAd extends YKData {

	/**
	 * These non-null defaults stay in place whenever parsing of the matching key fails.
	 */
	private YKTopic mTopic = new YKTopic();
	private String mTitle = "";
	private YKImage mYkImage = new YKImage();
	private YKAdUrl mYkAdUrl = new YKAdUrl();

	public YKTopic getmTopic() {
		return this.mTopic;
	}

	public void setmTopic(YKTopic topic) {
		this.mTopic = topic;
	}

	public String getmTitle() {
		return this.mTitle;
	}

	public void setmTitle(String title) {
		this.mTitle = title;
	}

	public YKImage getmYkImage() {
		return this.mYkImage;
	}

	public void setmYkImage(YKImage ykImage) {
		this.mYkImage = ykImage;
	}

	public YKAdUrl getmYkAdUrl() {
		return this.mYkAdUrl;
	}

	public void setmYkAdUrl(YKAdUrl ykadurl) {
		this.mYkAdUrl = ykadurl;
	}

	/**
	 * Parse data
	 * 
	 * @param jsonObject
	 * 
	 * @return YKAd
	 */
	public static YKAd parse(JSONObject jsonObject) {
		YKAd ykAd = new YKAd();
		if (jsonObject != null) {
			ykAd.parseData(jsonObject);
		}
		return ykAd;
	}

	/**
	 * ad 这里的image、topic、url、都是obj，不是array了
	 */
	@Override
	protected void parseData(JSONObject jsonObject) {
		super.parseData(jsonObject);
		JSONObject tmpObject;
		try {
			// getJSONObject throws when 'topic' is missing or not an object, so the catch keeps
			// the default topic; 'image' and 'url' are handled the same way.
			tmpObject = jsonObject.getJSONObject("topic");
			mTopic = YKTopic.parse(tmpObject);
		} catch (Exception e) {
		}

		try {
			tmpObject = jsonObject.getJSONObject("image");
			mYkImage = YKImage.parse(tmpObject);
		} catch (Exception e) {
		}

		try {
			mTitle = jsonObject.optString("title");
		} catch (Exception e) {
		}

		try {
			tmpObject = jsonObject.getJSONObject("url");
			mYkAdUrl = YKAdUrl.parse(tmpObject);
		} catch (Exception e) {
		}

	}
}
