/*
 * Holds a user's avatar, id and name read from a JSON object. parse never returns null: a null
 * object yields a user with an empty id, an empty name and a default avatar.
 */
package com.calnelor.redian.model.data;

import com.calnelor.redian.model.base.YKData;

import java.io.Serializable;

import org.json.JSONObject;

public class YKUser extends YKData implements Serializable {
private YKAvatar mAvatar = new YKAvatar();
private String mId = "";
private String mname = "";
public YKAvatar getmAvatar() {
	return mAvatar;
}
public void setmAvatar(YKAvatar mAvatar) {
	this.mAvatar = mAvatar;
}
public String getmId() {
	return mId;
}
public void setmId(String mId) {
	this.mId = mId;
}
public String getName() {
	return mname;
}
public void setName(String name) {
	this.mname = name;
}
public static YKUser parse(JSONObject object) {
	YKUser newData = new YKUser();
	if (object != null) {
		newData.parseData(object);
	}
	return newData;
}

@Override
	protected void parseData(JSONObject object) {
	super.parseData(object);

	try {
		// A missing or non-object avatar throws here and is caught, so the default YKAvatar is
		// kept.
		JSONObject tmpObject = object.getJSONObject("avatar");
	mAvatar = YKAvatar.parse(tmpObject);
		} catch (Exception e) {
	}
	try {
		mId = object.optString("id");
	} catch (Exception e) {
	}
	try {
		mname = object.optString("name");
	} catch (Exception e) {
	}
}

}
