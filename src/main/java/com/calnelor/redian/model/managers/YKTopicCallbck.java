/*
 * Receives the request result and the parsed topic, which is null on failure or when the reply has
 * none.
 */
package com.calnelor.redian.model.managers;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKTopic;

/**
 * @see YKTopicManager#requestRecommendation(String, YKTopicCallbck)
 * 
 */
public interface YKTopicCallbck {
	public void callback(YKResult result, YKTopic topic);
}
