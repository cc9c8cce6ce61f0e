package com.calnelor.redian.activity;

import static com.calnelor.redian.activity.DetailActivityTest.app;
import static com.calnelor.redian.activity.DetailActivityTest.install;
import static com.calnelor.redian.activity.DetailActivityTest.openFromList;
import static com.calnelor.redian.activity.DetailActivityTest.topic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.AppTestCase;
import com.calnelor.redian.controls.ProgressWebView;
import com.calnelor.redian.galary.GalaryActivity;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WebLinksTest extends AppTestCase {
	static final String PAGE = "http://127.0.0.1:18080/page/topic?topic_id=1004";

	static Intent next() {
		// Takes and consumes the next activity started anywhere in the application.
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void webViewShowsItsUrl() throws Exception {
		Intent i = new Intent(app(), YKWebViewActivity.class).putExtra("url", PAGE);
		YKWebViewActivity a = Robolectric.buildActivity(YKWebViewActivity.class, i).setup().get();
		assertEquals(PAGE, shadowOf((WebView) a.findViewById(R.id.webview_web)).getLastLoadedUrl());
		screenshot(a, "webview");
		a.findViewById(R.id.webview_bottom_back_btn).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void appUrlsOpenDetailAndWebView() throws Exception {
		YKActivityManager m = YKActivityManager.getInstance();
		// A root activity is registered before any showURL call.
		m.registerRootActivity(Robolectric.buildActivity(Activity.class).setup().get());
		m.showURL("redian://content?topic_id=1002");
		DetailActivity d = startNext(DetailActivity.class);
		waitFor(() -> DetailActivityTest.loadedUrl(d) != null);
		// The detail page's URL carries the topic id followed by a clientid parameter.
		assertTrue(DetailActivityTest.loadedUrl(d).contains("topic_id=1002&clientid="));
		m.showURL("redian://Content?topic_id=1003");
		assertEquals("1003", next().getStringExtra("topic_id"));
		// The url parameter is encoded here; the web view receives it decoded.
		m.showURL("redian://web?url=" + URLEncoder.encode(PAGE, "UTF-8"));
		YKWebViewActivity w = startNext(YKWebViewActivity.class);
		assertEquals(PAGE, shadowOf((WebView) w.findViewById(R.id.webview_web)).getLastLoadedUrl());
	}

	@Test
	public void pageLinksReachTheirScreenOrAction() throws Exception {
		// The WeChat and QQ packages are marked installed before any share link is followed.
		install("com.tencent.mm");
		install("com.tencent.mobileqq");
		DetailActivity d = openFromList(topic("1001"));
		ProgressWebView web = (ProgressWebView) d.findViewById(R.id.new_detail_activity_webview);
		WebViewClient client = shadowOf(web).getWebViewClient();

		// A false return lets the WebView load the http page itself.
		assertFalse(client.shouldOverrideUrlLoading(web, PAGE));
		// Here the url parameter is not encoded, and the intent still carries the page URL intact.
		assertTrue(client.shouldOverrideUrlLoading(web, "redian://web?url=" + PAGE));
		Intent i = next();
		assertEquals(YKWebViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(PAGE, i.getStringExtra("url"));
		assertTrue(client.shouldOverrideUrlLoading(web, "redian://content?topic_id=1006"));
		assertEquals("1006", next().getStringExtra("topic_id"));

		String data = "{\"images\":[\"http://127.0.0.1:18080/img/a_64x64.png\",\"http://127.0.0.1:18080/img/b_64x64.png\"],\"current_index\":1}";
		// The images array and current_index 1 open the gallery at the second of two images, shown
		// as "2/2".
		assertTrue(client.shouldOverrideUrlLoading(web, "redianaction://bigpic?data=" + URLEncoder.encode(data, "UTF-8")));
		GalaryActivity g = startNext(GalaryActivity.class);
		assertEquals("2/2", ((android.widget.TextView) g.findViewById(R.id.current_page)).getText().toString());

		// share links: each platform's SDK gets title, text, link and picture
		assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) shareLink(client, web, "weixin_session")).scene);
		SendMessageToWX.Req moments = (SendMessageToWX.Req) shareLink(client, web, "weixin_timeline");
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
		assertEquals("标题", moments.message.title);
		assertEquals("说明", moments.message.description);
		// The thumbnail bytes come from imageURL, so they are present only after the image has
		// been fetched.
		assertTrue(moments.message.thumbData.length > 0);
		SendMultiMessageToWeiboRequest weibo = (SendMultiMessageToWeiboRequest) shareLink(client, web, "sinaweibo");
		// The Weibo text joins title and description with a colon, then adds a fixed mention and
		// the page link.
		assertEquals("标题：说明@ExampleChannel " + PAGE, weibo.multiMessage.textObject.text);
		shareLink(client, web, "qzone");
		assertEquals("标题", Tencent.getLastShareParams().getString("title"));
		assertEquals(PAGE, Tencent.getLastShareParams().getString("targetUrl"));
		assertEquals("http://127.0.0.1:18080/img/s_80x80.png", Tencent.getLastShareParams().getStringArrayList("imageUrl").get(0));
	}

	/** Follows a redianaction://share link and returns what reached the platform's stand-in. */
	static Object shareLink(WebViewClient client, WebView web, String platform) throws Exception {
		// Each SDK's last request is kept before the link is followed, so a reference comparison
		// later shows which one changed.
		Object wx = WXAPIFactory.getLastReq(), wb = WeiboShareSDK.getLastRequest();
		Object qz = Tencent.getLastShareParams();
		JSONObject o = new JSONObject().put("platform", platform).put("title", "标题").put("description", "说明")
				.put("imageURL", "http://127.0.0.1:18080/img/s_80x80.png").put("URL", PAGE);
		assertTrue(client.shouldOverrideUrlLoading(web, "redianaction://share?data=" + URLEncoder.encode(o.toString(), "UTF-8")));
		// The request reaches its SDK some time after the link is handled, so the helper waits for
		// any of the three to change.
		waitFor(() -> WXAPIFactory.getLastReq() != wx || WeiboShareSDK.getLastRequest() != wb || Tencent.getLastShareParams() != qz);
		// Returns the first one that changed, checked in the order WeChat, Weibo, Tencent.
		return WXAPIFactory.getLastReq() != wx ? WXAPIFactory.getLastReq()
				: WeiboShareSDK.getLastRequest() != wb ? WeiboShareSDK.getLastRequest() : Tencent.getLastShareParams();
	}
}
