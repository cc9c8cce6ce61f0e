/*
 * Base model type. parseData keeps the JSON "id" that every subclass shares, and subclasses
 * override parseData to read their own keys after calling super.
 */
package com.calnelor.redian.model.base;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Base of every model object. Serializable, so the loaders can cache lists in files and topics
 * can travel in Intents; every field of a subclass must therefore be serializable too.
 */
public abstract class YKData implements Serializable {
	/**
	 * Kept fixed so objects written to cache files still match the class as long as its fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private static final String TAG = YKData.class.getSimpleName();

	/** The object's "id"; "" until parsed. Subclasses use it as paging cursor and list key. */
	private String mID = "";

	/**
	 * Keeps the object's "id". Subclasses call this first, then read their own keys.
	 */
	protected void parseData(JSONObject obj) {
		if (obj != null) {
			// optString gives "" for a missing key and the text of a numeric id, so mID never
			// becomes null here; a null obj leaves it unchanged.
			mID = obj.optString("id");
		}
	}

	public String getID() {
		return mID;
	}

	/** Debug log of the class and id. */
	public void log() {
		Log.d(TAG, getClass().getSimpleName() + " id=" + mID);
	}
}
