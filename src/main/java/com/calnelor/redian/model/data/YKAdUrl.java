/*
 * Holds an ad link: a URL, a title and a list of images parsed from JSON. parse builds a default
 * instance and, for a non-null object, runs parseData, which calls the YKData base first and then
 * reads each key in its own guarded step.
 */
package com.calnelor.redian.model.data;

import com.calnelor.redian.model.base.YKData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * YKAdUrl
 * 
 */

public class YKAdUrl extends YKData {

	private String mUrl = "";
	private String mTitle = "";
	private ArrayList<YKImage> mImages = new ArrayList<YKImage>();

	public String getmUrl() {
		return this.mUrl;
	}

	public void setmUrl(String url) {
		this.mUrl = url;
	}

	public String getmTitle() {
		return this.mTitle;
	}

	public void setmTitle(String title) {
		this.mTitle = title;
	}

	public ArrayList<YKImage> getmImages() {
		return this.mImages;
	}

	public void setmImages(ArrayList<YKImage> ykImages) {
		this.mImages = ykImages;
	}

	/**
	 * Parse data
	 * 
	 * @param jsonObject
	 * 
	 * @return YKAdUrl
	 */
	public static YKAdUrl parse(JSONObject jsonObject) {
		YKAdUrl ykAdUrl = new YKAdUrl();
		if (jsonObject != null) {
			ykAdUrl.parseData(jsonObject);
		}
		return ykAdUrl;
	}

	@Override
	protected void parseData(JSONObject jsonObject) {
		super.parseData(jsonObject);
		try {
			mUrl = jsonObject.optString("url");
		} catch (Exception e) {
		}

		try {
			mTitle = jsonObject.optString("title");
		} catch (Exception e) {
		}

		try {
			// optJSONArray returns null when 'images' is absent or not an array, so length()
			// throws and the catch leaves the list unchanged; if element i fails, elements 0 to
			// i-1 stay added.
			JSONArray imageJsonArray = jsonObject.optJSONArray("images");
			for (int i = 0; i < imageJsonArray.length(); i++) {
				mImages.add(YKImage.parse(imageJsonArray.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
	}
}
