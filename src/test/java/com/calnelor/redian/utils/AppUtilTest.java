/*
 * Tests AppUtil helpers against the application context: the one-hour gate kept in the
 * "redian_app" preferences under "last_open_time", the version name and time formatting, the three
 * YKUtil day slots, and the read state that the recommendation loader resets when the package id
 * changes. refresh drives YKRecommendationLoader and blocks until its callback reports success.
 */
package com.calnelor.redian.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calnelor.redian.AppContext;
import com.calnelor.redian.AppTestCase;
import com.calnelor.redian.activity.YKRecommendationLoader;
import com.calnelor.redian.activity.YKRecommendationLoaderCallback;
import com.calnelor.redian.model.base.YKResult;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class AppUtilTest extends AppTestCase {

	@Test
	public void afterOneHourCountsFromTheLastCall() {
		Context context = AppContext.getInstance();
		// The first call stores the current time whatever was saved before, so the next call sees
		// less than an hour.
		AppUtil.afterOneHour();
		assertFalse(AppUtil.afterOneHour());
		context.getSharedPreferences("redian_app", 0).edit()
				.putLong("last_open_time", System.currentTimeMillis() - 59 * 60000L).commit();
		assertFalse(AppUtil.afterOneHour());
		context.getSharedPreferences("redian_app", 0).edit()
				.putLong("last_open_time", System.currentTimeMillis() - 61 * 60000L).commit();
		// 61 minutes back passes the gate, and the call stores now, so the call after it is false
		// again.
		assertTrue(AppUtil.afterOneHour());
		assertFalse(AppUtil.afterOneHour());
	}

	@Test
	public void versionNameAndTimes() {
		assertEquals("1.0", AppUtil.getAppVersionName(AppContext.getInstance()));
		assertEquals("1.0", YKDeviceInfo.getAppVersion());
		TimeZone zone = TimeZone.getDefault();
		// A fixed zone makes the expected strings and hours independent of the machine; the old
		// default is put back in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			// 1400000000 seconds is 2014-05-13 16:53 UTC, which is 00:53 the next day at UTC+8.
			assertEquals("2014-05-14 00:53", AppUtil.timestampToString(1400000000));
			// packages come at 07:30, 12:00 and 19:00; each time of day is exactly one of the three
			Calendar c = Calendar.getInstance();
			// Each case is {hour, minute, slot}. The boundary pairs fix the slots: 1 runs 05:00 to
			// 11:59, 2 runs 12:00 to 18:59, and 3 runs 19:00 to 04:59 across midnight.
			int[][] cases = { { 7, 30, 1 }, { 12, 0, 2 }, { 19, 0, 3 }, { 4, 59, 3 }, { 5, 0, 1 }, { 11, 59, 1 },
					{ 18, 59, 2 }, { 0, 0, 3 } };
			for (int[] k : cases) {
				// Month 4 is May, because Calendar months count from 0; the milliseconds keep
				// their current value, which the division by 1000 drops.
				c.set(2014, 4, 14, k[0], k[1], 0);
				int t = (int) (c.getTimeInMillis() / 1000);
				String at = k[0] + ":" + k[1];
				assertEquals(at, k[2] == 1, YKUtil.isMorning(t));
				assertEquals(at, k[2] == 2, YKUtil.isNoon(t));
				assertEquals(at, k[2] == 3, YKUtil.isEvening(t));
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	private static void refresh() throws Exception {
		// A one-element array lets the anonymous callback store a result where a plain local could
		// not be assigned.
		final YKResult[] result = new YKResult[1];
		YKRecommendationLoader.getInstance().refresh(new YKRecommendationLoaderCallback() {
			public void onComplete(YKResult r) {
				result[0] = r;
			}
		});
		waitFor(() -> result[0] != null);
		assertTrue(result[0].getMessage(), result[0].isSucceeded());
	}

	/** The read state holds for one package and goes back to false when a new package comes. */
	@Test
	public void readStateResetsOnNewPackage() throws Exception {
		Context context = AppContext.getInstance();
		String first = backend.publishRecommendation();
		refresh();
		assertEquals(first, AppUtil.getPacakgeId(context));
		AppUtil.saveReadState(context, true);
		// A refresh that brings the same package keeps the saved read state.
		refresh();
		assertTrue(AppUtil.getReadState(context));
		String second = backend.publishRecommendation();
		// The newer package changes the package id, and that change resets the read state.
		refresh();
		assertFalse(AppUtil.getReadState(context));
		assertEquals(second, AppUtil.getPacakgeId(context));
	}
}
