/*
 * Checks that a topic id marked and saved by YKTopicReadStore is still known to a new store with
 * the same list name, and that another list name has its own store.
 */
package com.calnelor.redian.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calnelor.redian.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class YKTopicReadStoreTest extends AppTestCase {

	/** As the list fragments do: mark on tap and save; a new store (next start) still knows it. */
	@Test
	public void readTopicStaysReadAfterRestart() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		YKTopicReadStore store = new YKTopicReadStore(activity, "found");
		assertFalse(store.isExsit("3001"));
		store.putReadData("3001");
		// The save comes before release and finish, the order the list fragments follow.
		store.saveDataToFile(activity);
		store.releaseData();
		activity.finish();

		// Built on the application context rather than the finished activity, as a later start
		// would be.
		YKTopicReadStore again = new YKTopicReadStore(RuntimeEnvironment.getApplication(), "found");
		assertTrue(again.isExsit("3001"));
		assertFalse(again.isExsit("3002"));
		// each list has its own store
		assertFalse(new YKTopicReadStore(RuntimeEnvironment.getApplication(), "category").isExsit("3001"));
	}
}
