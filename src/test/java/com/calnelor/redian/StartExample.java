/*
 * Launches the app the way a launcher would and drives it to the home screen. It repeatedly builds
 * the next requested activity, presses through the guide, and idles the looper until
 * NewHomeActivity is showing or 20 seconds pass. It then gives home's requests time to answer,
 * prints every visible text, and saves a screenshot with any showing dialogs drawn centred over a
 * dimmed screen.
 */
package com.calnelor.redian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.activity.NewHomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: starts the app as its host would, with the backend stand-in running (AppTestCase).
 * The launcher activity comes from the manifest's MAIN/LAUNCHER filter through the PackageManager;
 * the main looper runs and each activity the app starts is started in turn until home shows
 * (on a first run the user pages through the guide and taps its button). Then it prints the
 * texts on screen and saves a screenshot.
 *
 *     mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartExample extends AppTestCase {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The launcher activity is resolved from the manifest rather than named, so the walk
		// follows whatever the app declares.
		ActivityInfo launcher = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
		intent.setClassName(launcher.packageName, launcher.name);
		System.out.println("launcher: " + launcher.name);
		Activity screen = null;
		long end = System.currentTimeMillis() + 20000;
		while (!(screen instanceof NewHomeActivity) && System.currentTimeMillis() < end) {
			// A null intent means nothing new was started, so the current screen keeps being
			// driven.
			if (intent != null) {
				screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).setup().get();
				System.out.println("started: " + screen.getLocalClassName());
			}
			View open = screen.findViewById(R.id.guide_open);
			// On the guide's last page the open button is shown and clicked; on earlier pages the
			// pager moves forward one page each round.
			if (open != null && open.isShown()) {
				open.performClick();
			} else if (open != null && screen.findViewById(R.id.guide_layout).isShown()) {
				ViewPager guide = (ViewPager) screen.findViewById(R.id.guide_contentPager);
				guide.setCurrentItem(guide.getCurrentItem() + 1);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The next activity the app requested, or null; it feeds the next round of the loop.
			intent = shadowOf(app).getNextStartedActivity();
		}
		// let home's requests come back
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}

		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		System.out.println("texts on " + screen.getLocalClassName() + ":");
		printTexts(root);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				View d = dialog.getWindow().getDecorView();
				System.out.println("texts on dialog:");
				printTexts(d);
				// A translucent black fill over the drawn screen dims it before each showing
				// dialog is drawn on top.
				canvas.drawColor(0x99000000);
				canvas.save();
				// Centres the dialog's decor view on the screen bitmap; save and restore undo the
				// translation before the next dialog.
				canvas.translate((root.getWidth() - d.getWidth()) / 2, (root.getHeight() - d.getHeight()) / 2);
				d.draw(canvas);
				canvas.restore();
			}
		}
		File file = new File(System.getProperty("screens.dir", "target/screens"), "start.png").getAbsoluteFile();
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}

	private static void printTexts(View view) {
		// Views that are hidden or lie fully off screen are skipped together with all their
		// children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Newlines become " / " so that each text prints on one line.
			System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " / "));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
