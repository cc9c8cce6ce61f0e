/*
 * Receives only the YKResult of a statistics request.
 */
package com.calnelor.redian.model.managers;

import com.calnelor.redian.model.base.YKResult;

/**
 * 统计请求回调
 * 
 */
public interface YKStatisticCallback {
	public void callback(YKResult result);
}
