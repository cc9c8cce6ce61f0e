/*
 * Feeds GalaryFragments to a pager, one for each URL in the given list. Positions are recorded as
 * pages are instantiated and removed as they are destroyed. mPageReferenceMap therefore holds only
 * the pages the pager currently keeps.
 */
package com.calnelor.redian.galary;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * One GalaryFragment per image URL. The live pages are kept by position, so the gallery can
 * reach the current page's fragment.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<String> mImageUrls;
	/**
	 * Keyed by page position; holds only live pages.
	 */
	private SparseArray<Fragment> mPageReferenceMap = new SparseArray<Fragment>();

	public ImagePagerAdapter(FragmentManager fm, ArrayList<String> imageUrls) {
		super(fm);
		mImageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		return mImageUrls.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Called only when the state adapter has no fragment for the position; restored fragments
		// skip it, which is why instantiateItem fills the map rather than getItem.
		return GalaryFragment.newInstance(mImageUrls.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		mPageReferenceMap.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		mPageReferenceMap.remove(position);
		super.destroyItem(container, position, object);
	}

	/**
	 * Returns the live map itself; a page outside the kept range is absent, and get returns null
	 * for it.
	 */
	public SparseArray<Fragment> getmPageReferenceMap() {
		return mPageReferenceMap;
	}
}
