package com.calnelor.redian.model.base;

import android.util.Log;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

/**
 * Base of every model object. Serializable, so the loaders can cache lists in files and topics
 * can travel in Intents; every field of a subclass must therefore be serializable too.
 */
public abstract class YKData implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = YKData.class.getSimpleName();

	/** The object's "id"; "" until parsed. Subclasses use it as paging cursor and list key. */
	private String mID = "";

	/**
	 * Keeps the object's "id". Subclasses call this first, then read their own keys.
	 */
	protected void parseData(JSONObject obj) {
		if (obj != null) {
			mID = obj.optString("id");
		}
	}

	public String getID() {
		return mID;
	}

	/**
	 * Debug dump of the id and all instance fields of the subclasses.
	 */
	public void log() {
		StringBuilder sb = new StringBuilder(getClass().getSimpleName());
		sb.append(" id=").append(mID);
		for (Class<?> c = getClass(); c != null && c != YKData.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				try {
					f.setAccessible(true);
					sb.append(", ").append(f.getName()).append('=').append(f.get(this));
				} catch (Exception e) {
				}
			}
		}
		Log.d(TAG, sb.toString());
	}
}
