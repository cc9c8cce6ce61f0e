/*
 * Holds a profile's name, description, avatar and cover image parsed from JSON. parse returns
 * defaults for null input and otherwise runs parseData, which calls the YKData base and then reads
 * cover, avatar, name and description in separate guarded steps.
 */
package com.calnelor.redian.model.data;

import com.calnelor.redian.model.base.YKData;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * <p>
 * YKPersonalInfo
 */
public class YKPersonalInfo extends YKData implements Serializable {
	/**
	 * Name
	 */
	private String mName = "";

	/**
	 * Desc，about
	 */
	private String mDesc = "";

	/**
	 * Avatar
	 */
	private YKAvatar mAvatar = new YKAvatar();

	/**
	 * cover
	 */
	private YKTopicBigPic mCover = new YKTopicBigPic();

	

	public String getmDesc() {
		return mDesc;
	}

	public void setmDesc(String mDesc) {
		this.mDesc = mDesc;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public YKAvatar getmAvatar() {
		return mAvatar;
	}

	public void setmAvatar(YKAvatar mAvatar) {
		this.mAvatar = mAvatar;
	}

	public YKTopicBigPic getmCover() {
		return mCover;
	}

	public void setmCover(YKTopicBigPic mCover) {
		this.mCover = mCover;
	}

	 public static YKPersonalInfo parse(JSONObject jsonObject) {
		 YKPersonalInfo media = new YKPersonalInfo();
			if (jsonObject != null) {
				media.parseData(jsonObject);
			}
			return media;
		}
	    
	@Override
	protected void parseData(JSONObject jsonObject) {
		super.parseData(jsonObject);
		
		try {
			// optJSONObject returns null instead of throwing when 'cover' is missing, so that null
			// reaches YKTopicBigPic.parse and the default cover is replaced by whatever that
			// returns; the avatar step below works the same way.
			JSONObject tmpObject = jsonObject.optJSONObject("cover");
			mCover = YKTopicBigPic.parse(tmpObject);
		} catch (Exception e) {
		}

		try {
			JSONObject tmpObject = jsonObject.optJSONObject("avatar");
			mAvatar = YKAvatar.parse(tmpObject);
		} catch (Exception e) {
		}

		try {
			mName = jsonObject.optString("name");
		} catch (Exception e) {
		}

		try {
			mDesc = jsonObject.optString("description");
		} catch (Exception e) {
		}

	}

}
