/*
 * Singleton used by YKImageManager. requestImage looks in the small-image LRU first, then in the
 * byte-limited one. putImage chooses the LRU from the isSmall flag given when the image was
 * loaded. Android's LruCache locks internally, so worker-thread puts and main-thread gets may
 * overlap.
 */
package com.calnelor.redian.model.image;

import android.text.TextUtils;
import android.util.LruCache;

/**
 * Memory cache of decoded images keyed by URL. Pictures share an LRU limited by bytes; small
 * images (user heads) have their own LRU limited by count, so big pictures do not push them out.
 * Evicted bitmaps are only dropped, never recycled: a view may still show them.
 */
public class YKImageMemoryManager {

	private static final int SMALL_COUNT = 100;

	private static YKImageMemoryManager mInstance;

	private LruCache<String, YKMultiMediaObject> mCache;
	private LruCache<String, YKMultiMediaObject> mSmallCache;

	public static synchronized YKImageMemoryManager getInstance() {
		if (mInstance == null) {
			mInstance = new YKImageMemoryManager();
		}
		return mInstance;
	}

	private YKImageMemoryManager() {
		// an eighth of the heap, in KB
		int maxKb = (int) Math.max(Runtime.getRuntime().maxMemory() / 1024 / 8, 4 * 1024);
		mCache = new LruCache<String, YKMultiMediaObject>(maxKb) {
			@Override
			protected int sizeOf(String key, YKMultiMediaObject value) {
				// Size in KB to match maxKb, with at least 1 so tiny images still count; a
				// 1000x1000 ARGB_8888 bitmap counts 4000000 / 1024 = 3906 KB.
				return Math.max(value.getByteSize() / 1024, 1);
			}
		};
		// sizeOf is not overridden, so each entry counts as 1 and at most 100 small images are
		// held.
		mSmallCache = new LruCache<String, YKMultiMediaObject>(SMALL_COUNT);
	}

	/** The cached image for url, or null when it is not in memory. */
	public YKMultiMediaObject requestImage(String url) {
		if (TextUtils.isEmpty(url))
			return null;
		YKMultiMediaObject object = mSmallCache.get(url);
		if (object == null)
			object = mCache.get(url);
		return object;
	}

	public void putImage(String url, YKMultiMediaObject object, boolean isSmall) {
		if (TextUtils.isEmpty(url) || object == null)
			return;
		if (isSmall) {
			mSmallCache.put(url, object);
		} else {
			mCache.put(url, object);
		}
	}

	/** Empties the cache. */
	public void releaseData() {
		// Both caches are emptied; callers that still hold a returned object keep it.
		mCache.evictAll();
		mSmallCache.evictAll();
	}

}
