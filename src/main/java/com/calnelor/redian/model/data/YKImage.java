/*
 * Parses an image object. The static parse creates an instance and runs parseData, which reads the
 * id through YKData and then the URL and height.
 */
package com.calnelor.redian.model.data;

import com.calnelor.redian.model.base.YKData;

import org.json.JSONObject;

/**
 * An image: {"url", "width", "height"} (pixels); the width is not read. Missing keys leave "" and 0.
 */
public class YKImage extends YKData {
	private static final long serialVersionUID = 1L;

	private String mURL = "";
	private int mheight = 0;

	public YKImage() {
	}

	public String getmURL() {
		return mURL;
	}

	public int getMheight() {
		return mheight;
	}

	/**
	 * Never returns null; a null object gives an empty image.
	 */
	public static YKImage parse(JSONObject object) {
		YKImage image = new YKImage();
		if (object != null) {
			image.parseData(object);
		}
		return image;
	}

	@Override
	protected void parseData(JSONObject object) {
		super.parseData(object);
		mURL = object.optString("url");
		// optInt gives 0 when "height" is missing or not a number, so callers see 0 in those
		// cases.
		mheight = object.optInt("height");
	}
}
