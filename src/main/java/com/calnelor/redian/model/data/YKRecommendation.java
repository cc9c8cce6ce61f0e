/*
 * Describes a recommendation block from JSON: a type, a time, a title, one featured topic and a
 * list of topics. parse returns defaults for null input; otherwise parseData calls the YKData base
 * and then reads each key in its own guarded step.
 */
package com.calnelor.redian.model.data;

import com.calnelor.redian.model.base.YKData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐数据
 * 
 */
public class YKRecommendation extends YKData {

	/**
	 *  记录当前的Topics是哪个时间点的
	 */
	private long mCreated_at = 0l;
	/**
	 * 标题
	 */
	private String mTitle = "";

	/**
	 * 推荐的类型
	 */
	private int type = 0;
	/**
	 * 推荐单图显示的一条
	 */
	private YKTopic mTopic = new YKTopic();

	/**
	 * 推荐历史数据
	 */
	private ArrayList<YKTopic> mTopics = new ArrayList<YKTopic>();

	public YKTopic getmTopic() {
		return mTopic;
	}

	public void setmTopic(YKTopic mTopic) {
		this.mTopic = mTopic;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns the topics list, not the single topic from getmTopic; with no setter, only parseData
	 * fills it.
	 */
	public ArrayList<YKTopic> getTopic() {
		return mTopics;
	}

	public long getCreatedAt() {
		return mCreated_at;
	}

	public void setCreatedAt(long created_at) {
		this.mCreated_at = created_at;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	/**
	 * Parse data
	 * 
	 * @param jsonObject
	 * 
	 * @return YKRecommendation
	 */
	public static YKRecommendation parse(JSONObject jsonObject) {
		YKRecommendation ykRecommendation = new YKRecommendation();
		if (jsonObject != null) {
			ykRecommendation.parseData(jsonObject);
		}
		return ykRecommendation;
	}

	@Override
	protected void parseData(JSONObject jsonObject) {
		super.parseData(jsonObject);

		try {
			type = jsonObject.optInt("type");
		} catch (Exception e) {
		}

		try {
			// The 'time' key is read with optInt, giving 0 when absent, and widened to long.
			mCreated_at = jsonObject.optInt("time");
		} catch (Exception e) {
		}

		try {
			mTitle = jsonObject.optString("title");
		} catch (Exception e) {
		}

		try {
			JSONObject obj = jsonObject.getJSONObject("topic");
			mTopic = YKTopic.parse(obj);
		} catch (Exception e) {
		}

		try {
			// getJSONArray throws JSONException if 'topics' is absent, skipping the loop. Each
			// element has its own try, so given three elements where the second is not an object,
			// the first and third are still added.
			JSONArray tmpArray = jsonObject.getJSONArray("topics");
			JSONObject tmpObject;
			for (int i = 0; i < tmpArray.length(); i++) {
				try {
					tmpObject = tmpArray.getJSONObject(i);
					YKTopic t = YKTopic.parse(tmpObject);
					mTopics.add(t);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (JSONException e) {
		}

	}
}
