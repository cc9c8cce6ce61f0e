/*
 * Callback that receives a recommendation together with the result status of its request.
 */
package com.calnelor.redian.model.managers;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKRecommendation;

public interface YKRecommendationCallback {
    public void callback(YKResult result, YKRecommendation recommendation);
}
