package com.calnelor.redian;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.calnelor.fmyoudian.R;

import com.calnelor.redian.activity.NewHomeActivity;
import com.calnelor.redian.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestCase {

	@Test
	public void launcherOpensHome() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.calnelor.fmyoudian", SplashActivity.class.getName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// first run: the guide, whose last page opens the app
		ViewPager guide = (ViewPager) splash.findViewById(R.id.guide_contentPager);
		guide.setCurrentItem(guide.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		splash.findViewById(R.id.guide_open).performClick();
		NewHomeActivity home = startNext(NewHomeActivity.class);
		assertTrue(home != null);
	}
}
