/*
 * Receives the outcome of a loader request once it has finished.
 */
package com.calnelor.redian.activity;

import com.calnelor.redian.model.base.YKResult;

public interface YKRecommendationLoaderCallback {
    void onComplete(YKResult result);
}
