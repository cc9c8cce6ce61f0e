/*
 * Holds a large picture's file metadata (group name, file name, mime type, extension, URL and
 * size) read from a JSON object. parse returns a fresh instance and calls parseData only for
 * non-null input, so a null object gives empty strings and a size of 0.
 */
package com.calnelor.redian.model.data;

import com.calnelor.redian.model.base.YKData;

import org.json.JSONObject;

public class YKTopicBigPic extends YKData {

private String mGroup_name = "";
private String mFilename = "";
private String mMime = "";
private String mExt = "";
private String mUrl = "";
private int mSize = 0;

public static YKTopicBigPic parse(JSONObject object) {
	YKTopicBigPic newData = new YKTopicBigPic();
	if (object != null) {
		newData.parseData(object);
	}
	return newData;
}

@Override
protected void parseData(JSONObject object) {
	// The base class fields are parsed first. Each key is then read with opt*, so a missing key
	// sets "" or 0.
	super.parseData(object);
	try {
		mGroup_name = object.optString("group_name");
	} catch (Exception e) {
	}
	try {
		mFilename = object.optString("filename");
	} catch (Exception e) {
	}
	try {
		mMime = object.optString("mime");
	} catch (Exception e) {
	}
	try {
		mExt = object.optString("ext");
	} catch (Exception e) {
	}
	try {
		mUrl = object.optString("url");
	} catch (Exception e) {
	}
	try {
		mSize = object.optInt("size");
	} catch (Exception e) {
	}
}

public String getmGroup_name() {
	return mGroup_name;
}

public void setmGroup_name(String mGroup_name) {
	this.mGroup_name = mGroup_name;
}

public String getmFilename() {
	return mFilename;
}

public void setmFilename(String mFilename) {
	this.mFilename = mFilename;
}

public String getmMime() {
	return mMime;
}

public void setmMime(String mMime) {
	this.mMime = mMime;
}

public String getmExt() {
	return mExt;
}

public void setmExt(String mExt) {
	this.mExt = mExt;
}

public String getmUrl() {
	return mUrl;
}

public void setmUrl(String mUrl) {
	this.mUrl = mUrl;
}

public int getmSize() {
	return mSize;
}

public void setmSize(int mSize) {
	this.mSize = mSize;
}

}
