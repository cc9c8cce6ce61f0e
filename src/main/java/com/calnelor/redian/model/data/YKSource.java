/*
 * Holds a source's id, author and type strings parsed from JSON. parse returns an instance with
 * empty strings for null input; otherwise parseData calls the YKData base and then reads each
 * string in a separate guarded step.
 */
package com.calnelor.redian.model.data;

import com.calnelor.redian.model.base.YKData;

import java.io.Serializable;

import org.json.JSONObject;

public class YKSource extends YKData implements Serializable {

	private String mId;
	private String mAuthor;
	private String mType;

	public YKSource() {
		this.mId = "";
		this.mAuthor = "";
		this.mType = "";
	}

	public String getmId() {
		return this.mId;
	}

	public void setmId(String id) {
		this.mId = id;
	}

	public String getmAuthor() {
		return this.mAuthor;
	}

	public void setmAuthor(String author) {
		this.mAuthor = author;
	}

	public String getmType() {
		return this.mType;
	}

	public void setmType(String type) {
		this.mType = type;
	}

	/**
	 * Parse data
	 * 
	 * @param jsonObject
	 * 
	 * @return YKSource
	 */
	public static YKSource parse(JSONObject jsonObject) {
		YKSource ykSource = new YKSource();
		if (jsonObject != null) {
			ykSource.parseData(jsonObject);
		}
		return ykSource;
	}

	@Override
	protected void parseData(JSONObject jsonObject) {
		super.parseData(jsonObject);
		try {
			mId = jsonObject.optString("id");
		} catch (Exception e) {
		}

		try {
			// The author is read from the 'name' key; optString yields an empty string when the
			// key is absent.
			mAuthor = jsonObject.optString("name");
		} catch (Exception e) {
		}

		try {
			mType = jsonObject.optString("type");
		} catch (Exception e) {
		}
	}
}
