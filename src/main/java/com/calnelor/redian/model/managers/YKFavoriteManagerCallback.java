/*
 * Callback through which a favorites request reports its result and the list of parsed favorites.
 */
package com.calnelor.redian.model.managers;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKFavorite;

import java.util.ArrayList;

public interface YKFavoriteManagerCallback {
	public abstract void callback(YKResult result,
			ArrayList<YKFavorite> favorites);
}
