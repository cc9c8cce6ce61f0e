/*
 * Shared base for the app's Robolectric tests. A static BackendServer is started on the default
 * port by the first test class and reused by every later one, because the field lives in this base
 * class. The helpers run the main looper: waitFor polls a condition, screenshot renders the window
 * to a PNG, and startNext builds the activity the app asked to start.
 */
package com.calnelor.redian;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.backend.BackendServer;

/**
 * Base of the app's tests: Robolectric with native graphics, the backend stand-in on the port
 * that the app's api_base setting names, and helpers that run the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {
	protected static BackendServer backend;

	@BeforeClass
	public static void startBackend() {
		// The check makes the server start only once per JVM, so later test classes never try to
		// bind the port again.
		if (backend == null) {
			backend = BackendServer.start(BackendServer.DEFAULT_PORT);
		}
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper is idled before every check, so posted callbacks run; the sleep lets
			// background threads move on between checks.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("condition not met in time", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Draws the activity's window into target/screens/NAME.png (native graphics), for a look. */
	protected static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The screens.dir system property overrides the output directory.
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Builds and shows the activity that the app last started. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T startNext(Class<T> type) throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
		// The activity is built with the recorded intent, so it receives the extras the app put
		// there.
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
