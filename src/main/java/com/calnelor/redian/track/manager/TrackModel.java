/*
 * Pairs a URL string with a long time value; both fields are public and can be changed after
 * construction.
 */
package com.calnelor.redian.track.manager;

public class TrackModel {

	public String url;
	public long time;
	public TrackModel(String url, long time) {
		this.url = url;
		this.time = time;
	}
	
}
