/*
 * Listener called with an item's int id and its View.
 */
package com.calnelor.redian.pulltonextview;

import android.view.View;

public interface OnItemSelectListener {
	public void onSelectItem(int id, View view);
}
