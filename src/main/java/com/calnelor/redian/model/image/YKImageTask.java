/*
 * Identifies one image request by its URL; YKImageManager returns it at once and hands the same
 * instance back with the answer.
 */
package com.calnelor.redian.model.image;

import com.calnelor.redian.model.base.YKTask;

/**
 * One image request; handed back with its answer.
 */
public class YKImageTask extends YKTask {

	private String mUrl;

	public YKImageTask(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

}
