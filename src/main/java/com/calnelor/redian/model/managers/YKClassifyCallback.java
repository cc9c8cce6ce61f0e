/*
 * Delivers one page of category topics, together with the total page count and the current page
 * number the server reported.
 */
package com.calnelor.redian.model.managers;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKTopic;

import java.util.ArrayList;

/**
 * 点击分类列表后，网络请求回调接口，发起网络请求方法必须实现此接口
 *
 */
public interface YKClassifyCallback {

	public void callback(YKResult result, ArrayList<YKTopic> classifyList, int totalPager, int currentPager);
	
}
