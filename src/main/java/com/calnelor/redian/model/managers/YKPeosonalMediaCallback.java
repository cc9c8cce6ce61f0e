/*
 * Reports a media topics request's result together with the list of parsed topics.
 */
package com.calnelor.redian.model.managers;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKTopic;

import java.util.ArrayList;

public interface YKPeosonalMediaCallback {
	public abstract void callback(YKResult result, ArrayList<YKTopic> topics);
}
