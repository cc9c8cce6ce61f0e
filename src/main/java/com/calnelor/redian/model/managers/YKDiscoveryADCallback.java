/*
 * Returns the result of the discovery page ad request, together with the parsed ads.
 */
package com.calnelor.redian.model.managers;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKAd;

import java.util.ArrayList;

/**
 * 发现页广告数据请求回调
 *
 */
public interface YKDiscoveryADCallback {

	
	public void callback(YKResult result, ArrayList<YKAd> ADs);

}
