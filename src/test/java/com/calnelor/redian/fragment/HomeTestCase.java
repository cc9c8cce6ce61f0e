/*
 * A base class for home-page tests. It starts NewHomeActivity through Robolectric and records each
 * controller in a static list, so that an @After method can tear every home down. It also offers
 * static helpers to run the main looper, tap the left menu, collect visible texts, log in through
 * the dialog and query stored statistics hits. start saves the read state before building the
 * activity, because that state decides the page home opens on.
 */
package com.calnelor.redian.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.AppTestCase;
import com.calnelor.redian.activity.NewHomeActivity;
import com.calnelor.redian.track.manager.TrackManager;
import com.calnelor.redian.track.manager.TrackModel;
import com.calnelor.redian.utils.AppUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Home pages: starts NewHomeActivity as the launcher's showMain does, and reads its views. */
abstract class HomeTestCase extends AppTestCase {

	/**
	 * Shared by all tests in the JVM; close and closeHomes walk it, and it is emptied after every
	 * test.
	 */
	private static final List<ActivityController<NewHomeActivity>> homes = new ArrayList<ActivityController<NewHomeActivity>>();

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Home's first start this hour (fresh preferences): it opens recommendations while the package is
	 * unread, discovery once it has been read.
	 */
	static ActivityController<NewHomeActivity> start(boolean read) {
		// Must come before buildActivity, which reads the state while the activity starts; setup()
		// runs create, start, resume and makes the activity visible.
		AppUtil.saveReadState(app(), read);
		ActivityController<NewHomeActivity> home = Robolectric.buildActivity(NewHomeActivity.class).setup();
		homes.add(home);
		return home;
	}

	/** Closes the home (its pollers stop). */
	static void close(NewHomeActivity home) {
		for (ActivityController<NewHomeActivity> c : homes) {
			// Because of the isDestroyed check, closing a home twice is harmless, such as a test's
			// own close followed by closeHomes.
			if (c.get() == home && !home.isDestroyed()) {
				// Follows the lifecycle order; calling destroy straight away would skip the pause
				// and stop callbacks.
				c.pause().stop().destroy();
			}
		}
	}

	/** Every home a test opened is closed after it, so no poller outlives its test. */
	@After
	public void closeHomes() {
		for (ActivityController<NewHomeActivity> c : homes) {
			close(c.get());
		}
		// Clearing happens only after every home is closed, so the next test starts with an empty
		// list.
		homes.clear();
	}

	static NewHomeActivity home(boolean read) {
		return start(read).get();
	}

	/** Taps a left menu item (0 recommendations, 1 discovery, 2..13 categories). */
	static void menuClick(NewHomeActivity home, int item) {
		ListView list = (ListView) home.mLeftFragment.getView().findViewById(R.id.left_listview);
		// Adds the menu list's header count, so item 0 is the first menu entry and not a header.
		int position = item + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Gives the menu animation and the fragment switch time to finish on the looper.
		idleFor(500);
	}

	/** A left menu row as the menu draws it now. */
	static View menuRow(NewHomeActivity home, int item) {
		ListView list = (ListView) home.mLeftFragment.getView().findViewById(R.id.left_listview);
		return list.getAdapter().getView(item + list.getHeaderViewsCount(), null, list);
	}

	/** Runs the looper for half a second of real time, so answers in flight arrive. */
	static void settle() throws Exception {
		// Measured in wall-clock time and not looper time, so background answers can come back
		// while the condition keeps polling.
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Lets the looper's clock run on (animations, delayed posts). */
	static void idleFor(long ms) {
		// Moves the paused main looper's clock on by ms and runs every task that falls due
		// meanwhile.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The texts of all visible TextViews under v. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// A GONE or INVISIBLE view hides its whole subtree, even children that are marked visible
		// themselves.
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		// TextView subclasses such as Button and EditText count as well; texts come depth-first in
		// child order, so two lists compare in layout order.
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	static void logout() {
		AppUtil.clearLoginInfo(app());
	}

	/** Logs in through the dialog a logged-out tap on the menu's favourites opens; favourites show. */
	static void loginToFavourites(NewHomeActivity home, String user, String password) throws Exception {
		// While logged out, this tap opens the login dialog instead of the favourites.
		home.findViewById(R.id.user_center_collection_layout).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.edita)).setText(user);
		((EditText) d.findViewById(R.id.editb)).setText(password);
		d.findViewById(R.id.login_btn_layout).performClick();
		// Login is done only when the user is set and the dialog has closed.
		waitFor(() -> AppUtil.loginUser != null && !d.isShowing());
		idleFor(500);
	}

	/** Whether TrackManager holds a statistics hit containing part (the stats hosts are unreachable here). */
	static boolean tracked(String part) {
		// Matches by substring of each stored hit's url, so a part may be a page prefix plus a
		// fragment name or a query fragment.
		for (TrackModel m : TrackManager.getInstance().queryTrack(app())) {
			if (m.url.contains(part)) {
				return true;
			}
		}
		return false;
	}
}
