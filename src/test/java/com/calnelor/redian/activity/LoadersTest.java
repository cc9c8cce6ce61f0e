/*
 * Tests YKAdsLoader, YKDiscoveryLoader and YKRecommendationLoader directly, without any activity.
 * Each test refreshes one loader and pages it where loadMore exists. It then builds a new loader
 * whose loadData must read back what the first refresh cached. Every call reports through one
 * Done, and its await hands over the result and clears it, so calls must be awaited one at a time.
 */
package com.calnelor.redian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.calnelor.redian.AppContext;
import com.calnelor.redian.AppTestCase;
import com.calnelor.redian.model.base.YKData;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKDiscovery;
import com.calnelor.redian.utils.AppUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/** The list loaders: refresh / load more through their managers, and their file caches. */
public class LoadersTest extends AppTestCase {

	/** A loader callback that keeps the result. */
	static class Done implements YKRecommendationLoaderCallback {
		/**
		 * Set by onComplete and cleared by await. Null means no result has arrived yet.
		 */
		YKResult result;

		@Override
		public void onComplete(YKResult r) {
			result = r;
		}

		YKResult await() throws Exception {
			waitFor(() -> result != null);
			YKResult r = result;
			// Clearing makes the next await wait for a new callback instead of returning this
			// result again.
			result = null;
			return r;
		}
	}

	static List<String> ids(List<? extends YKData> items) {
		List<String> out = new ArrayList<String>();
		for (YKData d : items) {
			out.add(d.getID());
		}
		return out;
	}

	/** Refresh saves the ads; a fresh loader reads them back; a failed refresh keeps the file. */
	@Test
	public void adsLoaderCachesRefresh() throws Exception {
		Done done = new Done();
		YKAdsLoader loader = new YKAdsLoader();
		loader.refresh(done);
		assertTrue(done.await().isSucceeded());
		assertEquals("[9001, 9002, 9003]", ids(loader.getData()).toString());

		// The failed refresh leaves its own loader empty and must not overwrite the cache file,
		// which the loader built next reads back.
		backend.failNext("/2.0/discovery/advertise");
		YKAdsLoader failed = new YKAdsLoader();
		failed.refresh(done);
		YKResult r = done.await();
		assertFalse(r.isSucceeded());
		assertEquals("服务器错误", r.getMessage());
		assertTrue(failed.getData().isEmpty());

		YKAdsLoader cached = new YKAdsLoader();
		cached.loadData(done);
		assertTrue(done.await().isSucceeded());
		assertEquals(ids(loader.getData()), ids(cached.getData()));
		assertEquals(loader.get(0).getmTopic().getmTitle(), cached.get(0).getmTopic().getmTitle());
	}

	/** Refresh (20, day labels, new count, has new), load more appends older ones, the cache holds the first 20. */
	@Test
	public void discoveryLoaderPagesAndCaches() throws Exception {
		Done done = new Done();
		YKDiscoveryLoader loader = new YKDiscoveryLoader();
		loader.refresh(done);
		assertTrue(done.await().isSucceeded());
		assertTrue(loader.hasNew());
		assertEquals(20, loader.getData().size());
		assertEquals(20, loader.getCount());
		HashSet<String> days = new HashSet<String>();
		for (YKDiscovery d : loader.getData()) {
			// A date may appear only once, so only one item per day carries a label, and item 0
			// always has one.
			assertTrue(TextUtils.isEmpty(d.getmDate()) || days.add(d.getmDate()));
		}
		assertFalse(TextUtils.isEmpty(loader.get(0).getmDate()));
		List<String> first = ids(loader.getData());

		loader.loadMore(done);
		assertTrue(done.await().isSucceeded());
		assertTrue(loader.getData().size() > 20);
		assertEquals(first, ids(loader.getData()).subList(0, 20));
		// IDs are compared as numbers: the page after item 19 continues with older, lower IDs.
		assertTrue(Long.parseLong(loader.get(20).getID()) < Long.parseLong(loader.get(19).getID()));

		YKDiscoveryLoader cached = new YKDiscoveryLoader();
		cached.loadData(done);
		assertTrue(done.await().isSucceeded());
		// Only the first 20 are read back, though the first loader holds more after loadMore.
		assertEquals(first, ids(cached.getData()));
		assertEquals(loader.get(0).getmDate(), cached.get(0).getmDate());
	}

	/** Refresh takes the latest package (id stored, times, packages), loadMore appends an older one, the cache reads back, a previous package joins it. */
	@Test
	public void recommendationLoaderRefreshLoadMoreAndCache() throws Exception {
		Done done = new Done();
		YKRecommendationLoader loader = new YKRecommendationLoader();
		loader.refresh(done);
		assertTrue(done.await().isSucceeded());
		int count = loader.getRecommendationCount();
		assertTrue(count > 0);
		// Refresh stores the package id in AppUtil, so the stored value must match the loader's.
		assertEquals(loader.getPagakgeId(), AppUtil.getPacakgeId(AppContext.getInstance()));
		assertFalse(loader.getTimes().contains(0));
		assertFalse(loader.getAvailablePackages().isEmpty());
		assertTrue(loader.getTopic(0).getmRecommentationTime() > 0);

		loader.loadMore(done);
		assertTrue(done.await().isSucceeded());
		assertTrue(loader.getRecommendationCount() > count);
		// The appended package was created before the loader's package time, so loadMore goes back
		// in time.
		assertTrue(loader.getRecommendationsData().get(count).getCreatedAt() < loader.getPackageTime());

		YKRecommendationLoader cached = new YKRecommendationLoader();
		cached.loadData(done);
		assertTrue(done.await().isSucceeded());
		assertEquals(count, cached.getRecommendationCount());
		for (int i = 0; i < count; i++) {
			assertEquals(loader.getRecommendationsData().get(i).getmTopic().getID(),
					cached.getRecommendationsData().get(i).getmTopic().getID());
		}

		// the package loadMore appended, asked for by its time, joins the held entries too
		cached.loadPreviousRecommendation((int) loader.getRecommendationsData().get(count).getCreatedAt(), done);
		assertTrue(done.await().isSucceeded());
		assertEquals(loader.getRecommendationCount(), cached.getRecommendationCount());
		assertEquals(loader.getRecommendationsData().get(count).getmTopic().getID(),
				cached.getRecommendationsData().get(count).getmTopic().getID());
	}
}
