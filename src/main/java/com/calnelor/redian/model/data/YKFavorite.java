/*
 * Wraps one favorited topic parsed from JSON. parse returns a default topic for null input, and
 * parseData keeps the default when 'topic' is missing or not an object, since getJSONObject then
 * throws JSONException, which is caught.
 */
package com.calnelor.redian.model.data;

import com.calnelor.redian.model.base.YKData;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class YKFavorite extends YKData implements Serializable {
	private YKTopic topic = new YKTopic();

	public YKTopic getTopic() {
		return topic;
	}

	public void setTopic(YKTopic topic) {
		this.topic = topic;
	}

	public static YKFavorite parse(JSONObject jsonObject) {
		YKFavorite ykFavorite = new YKFavorite();
		if (jsonObject != null) {
			ykFavorite.parseData(jsonObject);
		}
		return ykFavorite;
	}

	@Override
	protected void parseData(JSONObject jsonObject) {
		super.parseData(jsonObject);

		try {
			JSONObject tmpObject = jsonObject.getJSONObject("topic");
			topic = YKTopic.parse(tmpObject);
		} catch (JSONException e) {
		}

	}
}
