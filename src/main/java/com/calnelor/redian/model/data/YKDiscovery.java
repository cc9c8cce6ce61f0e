/*
 * Models a discovery item: a topic, a creation time and a numeric type read from JSON. It also
 * holds a date string and a read flag that parseData never touches and that change only through
 * their setters. parse returns defaults for null input; otherwise parseData runs the YKData base
 * first and then reads each key in its own guarded step.
 */
package com.calnelor.redian.model.data;

import com.calnelor.redian.model.base.YKData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现对象
 */
public class YKDiscovery extends YKData {
	
	/**
	 * date
	 */
	private String mDate = null;
	/**
	 * is_read
	 */
	private boolean mIsRead = false;
	/**
	 * topic
	 */
	private YKTopic mTopic = new YKTopic();

	/**
	 * created_at
	 */
	private long mCreated_at = 0l;
	

	/**
	 * moment type
	 */
	private int mType = 0;

	/**
	 * mDate starts as null in its declaration and is set to an empty string here, so a new
	 * instance reports an empty date.
	 */
	public YKDiscovery() {
		mDate = "";
	}
	
	public String getmDate() {
		return mDate;
	}

	public void setmDate(String mDate) {
		this.mDate = mDate;
	}
	
	public boolean isIsRead() {
		return mIsRead;
	}

	public void setIsRead(boolean mIsRead) {
		this.mIsRead = mIsRead;
	}

	public YKTopic getTopic() {
		return mTopic;
	}

	public void setTopic(YKTopic mTopic) {
		this.mTopic = mTopic;
	}
	
	public long getCreatedAt() {
		return mCreated_at;
	}

	public void setCreatedAt(long created_at) {
		this.mCreated_at = created_at;
	}
	
	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	/**
	 * Parse data
	 * 
	 * @param jsonObject
	 * 
	 * @return YKDiscovery
	 */
	public static YKDiscovery parse(JSONObject jsonObject) {
		YKDiscovery ykDiscovery = new YKDiscovery();
		if (jsonObject != null) {
			ykDiscovery.parseData(jsonObject);
		}
		return ykDiscovery;
	}

	@Override
	protected void parseData(JSONObject jsonObject) {
		super.parseData(jsonObject);
		
		try {
			JSONObject tmpObject = jsonObject.getJSONObject("topic");
			mTopic = YKTopic.parse(tmpObject);
		} catch (JSONException e) {
		}
		try {
			mCreated_at = jsonObject.optLong("created_at");
		} catch (Exception e) {
		}
		
		try {
			mType = jsonObject.optInt("type");
		} catch (Exception e) {
		}
	}
}
