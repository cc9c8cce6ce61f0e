/*
 * Receives the parsed reply of requestRecommendations: the recommendation list, available times,
 * package id, and the package, morning, noon and night times, with null or 0 on failure.
 */
package com.calnelor.redian.model.managers;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKRecommendation;

import java.util.ArrayList;

/**
 * @see YKRecommendationManager#requestRecommendations(int, YKRecommendationsCallback)
 * 
 */
public interface YKRecommendationsCallback {
	public void callback(YKResult result,
			ArrayList<YKRecommendation> recommendations,
			ArrayList<Integer> times, String packageID,
			int packageTime, int morningTime, int noonTime,
			int nightTime);
}
