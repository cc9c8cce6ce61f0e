/*
 * Receives the version string, its list of change notes and the download URL, which are empty
 * rather than null on failure.
 */
package com.calnelor.redian.model.managers;

import com.calnelor.redian.model.base.YKResult;

import java.util.ArrayList;

/**
 * @see YKVersionManager#requestVersion(YKVersionCallBack)
 * 
 */
public interface YKVersionCallBack {
	public void callback(YKResult result, String version,
			ArrayList<String> contnts, String url);
}
