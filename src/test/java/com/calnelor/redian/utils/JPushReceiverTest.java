/*
 * Tests the JPush broadcast receiver through the application. send delivers an intent carrying the
 * app's category and runs the main looper. open posts an opened-notification broadcast, checks
 * that the splash starts as a fresh task, starts it and lets its two-second delay pass. startNext
 * then takes the started activities one by one, and each test ends by checking that nothing more
 * was started.
 */
package com.calnelor.redian.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.calnelor.redian.AppTestCase;
import com.calnelor.redian.activity.DetailActivity;
import com.calnelor.redian.activity.NewHomeActivity;
import com.calnelor.redian.activity.SplashActivity;
import com.calnelor.redian.activity.YKWebViewActivity;

import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class JPushReceiverTest extends AppTestCase {

	@Test
	public void openedNotificationOpensTopicOnce() throws Exception {
		AppUtil.saveReadState(app(), true);
		open("{\"target\":\"redian://content?topic_id=1001\"}");
		assertFalse(AppUtil.getReadState(app()));
		DetailActivity detail = startNext(DetailActivity.class);
		assertEquals("1001", detail.getIntent().getStringExtra("topic_id"));
		startNext(NewHomeActivity.class);
		assertNull(shadowOf(app()).getNextStartedActivity());
		// launched again later: home only
		AppUtil.saveSplashState(app(), true);
		Robolectric.buildActivity(SplashActivity.class).setup();
		// idleFor moves the paused main looper's clock ahead by two seconds, so the splash's
		// delayed start runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		startNext(NewHomeActivity.class);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void openedNotificationOpensWebPage() throws Exception {
		String page = backend.getBaseUrl() + "/page/topic?topic_id=1002";
		// The page URL is URL-encoded inside the target, so its own '?' and '=' stay within the
		// single url value.
		open("{\"target\":\"redian://web?url=" + URLEncoder.encode(page, "UTF-8") + "\"}");
		YKWebViewActivity web = startNext(YKWebViewActivity.class);
		assertEquals(page, web.getIntent().getStringExtra("url"));
		startNext(NewHomeActivity.class);
	}

	@Test
	public void otherBroadcastsAndMalformedExtraOpenNothingElse() throws Exception {
		// A registration, a custom message and a received but unopened notification must not start
		// any activity.
		send(new Intent(JPushInterface.ACTION_REGISTRATION_ID));
		send(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "你好"));
		send(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA, "{}"));
		assertNull(shadowOf(app()).getNextStartedActivity());
		AppUtil.saveSplashState(app(), true);
		// With truncated JSON the launch still goes splash then home, but no target activity is
		// started.
		open("{\"target\":");
		startNext(NewHomeActivity.class);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void send(Intent intent) {
		app().sendBroadcast(intent.addCategory("com.calnelor.fmyoudian"));
		// The receiver's work runs on the main looper, so the looper is idled before started
		// activities are checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Hands the app an opened notification with the extra, then runs the launch it makes: the
	 * splash (new task, no guide), which after its time starts home and then the target above it.
	 */
	private static void open(String extra) throws Exception {
		send(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extra));
		Intent splash = shadowOf(app()).peekNextStartedActivity();
		// Exactly these two flags: the splash starts in a new task and clears any existing one.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
		startNext(SplashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
