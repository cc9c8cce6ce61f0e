/*
 * Receives a request's result together with the parsed topic, which may be null.
 */
package com.calnelor.redian.model.managers.topic;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKTopic;

public interface Callback {
	public void callback(YKResult ret, YKTopic topic);
}
