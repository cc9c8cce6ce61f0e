/*
 * Holds the page fragments plus optional parallel lists of colors, titles and strings, all indexed
 * by page position. Fragment lookups go straight to the list. The optional lookups fall back to a
 * default when their list is absent or the position is out of range.
 */
package com.calnelor.redian.pulltonextview;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class PullToNextAdapter {
	private FragmentManager fm;
	List<Fragment> allList = null;
	List<Integer> mColorList = null;
	List<String> mTitleList = null;
	List<String> itemIdArray = null;
	/**
	 * The fragment argument is not kept, so fm stays null and getFm returns null.
	 */
	public PullToNextAdapter(Fragment fragment, List<Fragment> allList) {
		this.allList = allList;
	}

	public PullToNextAdapter(FragmentManager fm, List<Fragment> allList) {
		this.allList = allList;
		this.fm = fm;
	}
	public PullToNextAdapter(FragmentManager fm, List<Fragment> allList, List<Integer> colorArray, List<String> mTitleList, List<String> itemIdArray) {
		this.allList = allList;
		this.fm = fm;
		mColorList = colorArray;
		this.mTitleList = mTitleList;
		this.itemIdArray = itemIdArray;
	}
	public FragmentManager getFm() {
		return fm;
	}

	public int getCount() {
		return allList.size();
	}

	public Fragment getItem(int position) {
		return allList.get(position);
	}
	public int getItemColor(int position) {
		// With three colors, position 3 fails the test 3 <= 2 and yields Color.BLACK; a null list
		// also yields black.
		if(mColorList != null && position >= 0 && position <= mColorList.size()-1)
		return mColorList.get(position);
		else return Color.BLACK;
	}
	public String getTitle(int position) {
		if(mTitleList == null) return "";
		if(position >= 0 && position <= (mTitleList.size()-1))
		return mTitleList.get(position);
		else return "";
	}
	public String getOvalBg(int position) {
		if(itemIdArray == null) return "";
		if(position >= 0 && position <= (itemIdArray.size()-1))
		return itemIdArray.get(position);
		else return "";
	}
}
