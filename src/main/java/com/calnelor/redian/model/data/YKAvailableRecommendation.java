/*
 * Carries a single time value read from JSON, defaulting to 0.
 */
package com.calnelor.redian.model.data;

import com.calnelor.redian.model.base.YKData;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 获取当天推荐信息
 * 
 */
public class YKAvailableRecommendation extends YKData implements Serializable {

	private long time = 0l;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	
	/**
	 * Parse data
	 * 
	 * @param jsonObject
	 * @return YKAvailableRecommendation
	 */
	
	public static YKAvailableRecommendation parse(JSONObject jsonObject) {
		YKAvailableRecommendation ykAvailableRecommendation = new YKAvailableRecommendation();
		// There is no null check here; any exception thrown by parseData is swallowed, so callers
		// always receive an instance, with time still 0 if it was not read.
		try {
			ykAvailableRecommendation.parseData(jsonObject);
		} catch (Exception e) {
		}
		return ykAvailableRecommendation;
	}

	@Override
	protected void parseData(JSONObject jsonObject) {
		super.parseData(jsonObject);
		try {
			time = jsonObject.optLong("time");
		} catch (Exception e) {
		}
	}

}
