/*
 * Exercises DetailActivity opened by id, from a list, or from a link. It checks the URL the web
 * view loads, the comment badge, favorites, reporting, the no-network view and sharing. app,
 * logout, loginThroughDialog and toast are also imported by CommentActivityTest. topic fetches a
 * YKTopic through YKTopicManager, so tests open the screen with the object a list would pass, and
 * openFromList adds the three extras lists send. Sharing is observed through the last request each
 * SDK class records and through TrackManager's stored track entries.
 */
package com.calnelor.redian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.AppTestCase;
import com.calnelor.redian.controls.ProgressWebView;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKComment;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.model.managers.YKClassifyManager;
import com.calnelor.redian.model.managers.YKTopicCallbck;
import com.calnelor.redian.model.managers.YKTopicManager;
import com.calnelor.redian.track.manager.TrackManager;
import com.calnelor.redian.track.manager.TrackModel;
import com.calnelor.redian.utils.AppUtil;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailActivityTest extends AppTestCase {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The topic as the app's lists get it (from the API through the app's manager). */
	static YKTopic topic(String id) throws Exception {
		// A one-element array lets the anonymous callback hand its topic to this method. The wait
		// ends only on a non-null topic, so a callback with a null topic never ends it.
		final YKTopic[] got = new YKTopic[1];
		YKTopicManager.getInstnace().requestRecommendation(id, new YKTopicCallbck() {
			@Override
			public void callback(YKResult result, YKTopic topic) {
				got[0] = topic;
			}
		});
		waitFor(() -> got[0] != null);
		return got[0];
	}

	/** Opened like the list pages do: topic, topic_id and detail_url. */
	static DetailActivity openFromList(YKTopic t) {
		Intent i = new Intent(app(), DetailActivity.class).putExtra("topic", t).putExtra("topic_id", t.getID())
				.putExtra("detail_url", t.getmURL());
		return Robolectric.buildActivity(DetailActivity.class, i).setup().get();
	}

	static String loadedUrl(DetailActivity a) {
		// Reads the last URL given to the shadowed web view, which is null before any load. Tests
		// use this to wait for loading to start.
		return shadowOf((ProgressWebView) a.findViewById(R.id.new_detail_activity_webview)).getLastLoadedUrl();
	}

	static void logout() {
		AppUtil.clearLoginInfo(app());
	}

	/** Fills and submits the login dialog that the screen opened. */
	static void loginThroughDialog() throws Exception {
		// Takes the latest dialog, so it must run right after the action that opened the login
		// dialog, and it fails if that dialog is not showing.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.edita)).setText("redian_test");
		((EditText) d.findViewById(R.id.editb)).setText("123456");
		d.findViewById(R.id.login_btn_layout).performClick();
		// The wait ends on AppUtil.loginUser being set, so the login must be cleared beforehand,
		// as logout does.
		waitFor(() -> AppUtil.loginUser != null);
	}

	static void install(String pkg) {
		// A bare PackageInfo in the shadow package manager is enough for checks that look a
		// package up by name.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	/**
	 * This may be an earlier action's toast, so tests wait for a specific text rather than any
	 * toast.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void opensByIdFetchesTopicAndLoadsPage() throws Exception {
		Intent i = new Intent(app(), DetailActivity.class).putExtra("topic_id", "1001");
		DetailActivity a = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
		// Opened by id only, the topic is fetched first and the page loads afterwards. The URL is
		// built from the server's page path and topic id, followed by clientid and screenwidth
		// parameters.
		waitFor(() -> loadedUrl(a) != null);
		assertTrue(loadedUrl(a), loadedUrl(a).startsWith("http://127.0.0.1:18080/page/topic?topic_id=1001&clientid="));
		assertTrue(loadedUrl(a).contains("&screenwidth="));
		TextView count = (TextView) a.findViewById(R.id.new_detail_activity_comment_count);
		assertEquals(View.VISIBLE, count.getVisibility());
		// With no topic passed, the badge shows the fetched topic's count, which equals the
		// backend's stored comment count.
		assertEquals("" + backend.getComments("1001").size(), count.getText().toString());
		screenshot(a, "detail");
	}

	@Test
	public void openedFromListLoadsUrlWithCountAndCollectState() throws Exception {
		YKTopic t = topic("1001");
		t.setmLikedByMe(true); // as a signed-in user's list has it
		DetailActivity a = openFromList(t);
		// From a list the given detail_url is loaded as is, with clientid appended after it.
		assertTrue(loadedUrl(a).startsWith(t.getmURL() + "&clientid="));
		TextView count = (TextView) a.findViewById(R.id.new_detail_activity_comment_count);
		assertEquals("" + t.getmCommentCount(), count.getText().toString());
		assertEquals(View.VISIBLE, count.getVisibility());
		// setmLikedByMe on the passed topic must be enough to show the button as collected, with
		// no further request.
		assertTrue(isCollected(a.findViewById(R.id.new_detail_activity_collect_btn)));
	}

	static boolean isCollected(View collect) {
		// Collected shows the detail_favorite_cancel drawable. The comparison uses ConstantState
		// because the two Drawable objects are distinct instances.
		return collect.getBackground().getConstantState()
				.equals(app().getDrawable(R.drawable.detail_favorite_cancel).getConstantState());
	}

	@Test
	public void collectAsksForLoginThenAddsAndRemoves() throws Exception {
		logout();
		DetailActivity a = openFromList(topic("1004"));
		View collect = a.findViewById(R.id.new_detail_activity_collect_btn);
		assertFalse(isCollected(collect));
		// Logged out, the first tap opens the login dialog, and after login the favorite is added
		// without a second tap.
		collect.performClick();
		loginThroughDialog();
		waitFor(() -> backend.getFavoriteTopicIds("301").contains("1004"));
		waitFor(() -> "收藏成功".equals(toast()));
		// opened by id, the fetched topic shows it collected
		Intent i = new Intent(app(), DetailActivity.class).putExtra("topic_id", "1004");
		// A second screen opened by id must fetch the topic again and show the new favorite state.
		View collect2 = Robolectric.buildActivity(DetailActivity.class, i).setup().get()
				.findViewById(R.id.new_detail_activity_collect_btn);
		waitFor(() -> isCollected(collect2));
		// opened from a list (its category), the list's topic shows it collected too
		YKTopic[] listed = new YKTopic[1];
		YKClassifyManager.getInstnace().requestClassifyRefresh(8, 0, (r, list, pages, page) -> {
			for (YKTopic t : list)
				if (t.getID().equals("1004"))
					listed[0] = t;
		});
		waitFor(() -> listed[0] != null);
		assertTrue(isCollected(openFromList(listed[0]).findViewById(R.id.new_detail_activity_collect_btn)));
		// The first screen's button is tapped again, and this tap must remove the favorite in the
		// backend, followed by the cancel toast.
		collect.performClick();
		waitFor(() -> !backend.getFavoriteTopicIds("301").contains("1004"));
		waitFor(() -> "取消收藏成功".equals(toast()));
	}

	@Test
	public void reportSendsChosenReason() throws Exception {
		DetailActivity a = openFromList(topic("1007"));
		a.findViewById(R.id.new_detail_activity_more_btn).performClick();
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		// The report entry sits in the popup opened by the more button, and tapping it opens the
		// reason dialog.
		pop.getContentView().findViewById(R.id.detail_popwindow).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		assertTrue(report.isShowing());
		report.findViewById(R.id.resaon_c).performClick();
		waitFor(() -> "感谢您的举报~".equals(toast()));
		org.json.JSONObject last = backend.getReports().get(backend.getReports().size() - 1);
		assertEquals("topic", last.getString("kind"));
		assertEquals("1007", last.getString("id"));
		// The stored report must name kind "topic", the topic id, and type 3 for resaon_c.
		assertEquals(3, last.getInt("type"));
	}

	@Test
	public void noNetworkViewRetries() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored before the retry tap.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network at creation makes the screen show the no-net layout in place of
		// the web view.
		shadowOf(cm).setActiveNetworkInfo(null);
		YKTopic t = topic("1002");
		DetailActivity a = openFromList(t);
		View web = a.findViewById(R.id.new_detail_activity_webview);
		View noNet = a.findViewById(R.id.new_detail_no_net_layout);
		assertEquals(View.VISIBLE, noNet.getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		shadowOf(cm).setActiveNetworkInfo(online);
		// The tap succeeds only because the network was restored. It swaps the views back and
		// loads the list URL.
		noNet.performClick();
		assertEquals(View.GONE, noNet.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertTrue(loadedUrl(a).startsWith(t.getmURL() + "&clientid="));
	}

	@Test
	public void shareDialogHandsTopicToEachSdk() throws Exception {
		YKTopic t = topic("1001");
		DetailActivity a = openFromList(t);
		String cancelled = a.getString(R.string.share_cancle);
		a.findViewById(R.id.new_detail_activity_share_btn).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());

		// Qzone: needs QQ; the stand-in cancels
		share.findViewById(R.id.share_qzone_btn).performClick();
		// Without the package the tap only toasts. Installing it lets the same tap reach the SDK.
		assertEquals(a.getString(R.string.qq_not_installed), toast());
		install("com.tencent.mobileqq");
		share.findViewById(R.id.share_qzone_btn).performClick();
		waitFor(() -> cancelled.equals(toast()));
		assertEquals(t.getmTitle(), Tencent.getLastShareParams().getString("title"));
		assertEquals(t.getMsub_title(), Tencent.getLastShareParams().getString("summary"));
		assertEquals(t.getmURL(), Tencent.getLastShareParams().getString("targetUrl"));
		// The Qzone share maps the title, the sub-title as summary, the URL as target, and the
		// first image URL as the first entry of imageUrl.
		assertEquals(t.getmImages().get(0).getmURL(), Tencent.getLastShareParams().getStringArrayList("imageUrl").get(0));

		// WeChat chat and moments: checked in the package manager first
		share.findViewById(R.id.share_wx_btn).performClick();
		assertEquals(a.getString(R.string.weixin_not_installed), toast());
		install("com.tencent.mm");
		// Each tap sends its request only after the thumbnail download. A non-empty thumbData
		// shows the thumbnail was attached.
		SendMessageToWX.Req chat = clickForWx(share.findViewById(R.id.share_wx_btn));
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		assertEquals(t.getmTitle(), chat.message.title);
		assertEquals(t.getMsub_title(), chat.message.description);
		assertEquals(t.getmURL(), ((WXWebpageObject) chat.message.mediaObject).webpageUrl);
		assertTrue(chat.message.thumbData.length > 0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, clickForWx(share.findViewById(R.id.share_wxq_btn)).scene);
		// the stats label each WeChat button records
		waitFor(() -> tracked("platform=wechat_friend&topicid=1001") && tracked("platform=wechat_timeline&topicid=1001"));
		// trackIndex returns the latest matching entry, so this checks that the friend entry was
		// recorded before the timeline one.
		assertTrue(trackIndex("wechat_friend&topicid=1001") < trackIndex("wechat_timeline&topicid=1001"));

		// Weibo: title, text and link as text, the first image as picture; the stand-in cancels
		SendMultiMessageToWeiboRequest before = WeiboShareSDK.getLastRequest();
		share.findViewById(R.id.share_wb_btn).performClick();
		waitFor(() -> WeiboShareSDK.getLastRequest() != before && cancelled.equals(toast()));
		String text = WeiboShareSDK.getLastRequest().multiMessage.textObject.text;
		// The Weibo text starts with the title, a full-width colon and the sub-title, and ends
		// with a space and the URL.
		assertTrue(text, text.startsWith(t.getmTitle() + "：" + t.getMsub_title()));
		assertTrue(text, text.endsWith(" " + t.getmURL()));
		assertTrue(WeiboShareSDK.getLastRequest().multiMessage.imageObject != null);
	}

	@Test
	public void badgeAfterCommentingShowsServerCount() throws Exception {
		CommentActivityTest.login();
		Intent i = new Intent(app(), DetailActivity.class).putExtra("topic_id", "1010");
		DetailActivity d = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
		TextView count = (TextView) d.findViewById(R.id.new_detail_activity_comment_count);
		// Waiting for the badge text ensures the topic has loaded before the comment button is
		// used.
		waitFor(() -> count.getText().length() > 0);
		d.findViewById(R.id.new_detail_activity_comment_btn).performClick();
		Intent started = shadowOf(d).getNextStartedActivity();
		CommentActivity a = Robolectric.buildActivity(CommentActivity.class, started).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		int before = backend.getComments("1010").size();
		for (String text : new String[] { "第一条评论", "第二条评论" }) {
			a.findViewById(R.id.activity_comment_edit_default_layout).performClick();
			((EditText) a.findViewById(R.id.activity_comment_edit)).setText(text);
			a.findViewById(R.id.activity_comment_commit_text).performClick();
			// the activity's own list: its answer has landed before the next comment is typed
			waitFor(() -> text.equals(((YKComment) CommentActivityTest.rows(a).getWrappedAdapter().getItem(0)).getMcontent()));
		}
		a.findViewById(R.id.activity_comment_back_btn).performClick();
		// receiveResult delivers the comment screen's result to the detail screen. The badge must
		// then show the stored count plus the two posted comments.
		shadowOf(d).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		waitFor(() -> ("" + (before + 2)).equals(count.getText().toString()));
	}

	@Test
	public void sharesAfterANestedDetailCloses() throws Exception {
		YKTopic t = topic("1001");
		ActivityController<DetailActivity> first = Robolectric.buildActivity(DetailActivity.class,
				new Intent(app(), DetailActivity.class).putExtra("topic", t).putExtra("topic_id", t.getID())
						.putExtra("detail_url", t.getmURL())).setup();
		// This order mimics opening a nested detail and coming back. The first screen stops, the
		// nested one starts and pauses, the first resumes, and only then is the nested one
		// destroyed.
		first.pause().stop();
		ActivityController<DetailActivity> nested = Robolectric.buildActivity(DetailActivity.class,
				new Intent(app(), DetailActivity.class).putExtra("topic_id", "1002")).setup();
		nested.pause();
		first.resume();
		nested.stop().destroy();
		DetailActivity a = first.get();
		String cancelled = a.getString(R.string.share_cancle);
		install("com.tencent.mobileqq");
		a.findViewById(R.id.new_detail_activity_share_btn).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.share_qzone_btn).performClick();
		waitFor(() -> cancelled.equals(toast()));
		// Sharing after the nested screen is gone must still use the first screen's topic URL, not
		// the nested one's.
		assertEquals(t.getmURL(), Tencent.getLastShareParams().getString("targetUrl"));
		SendMultiMessageToWeiboRequest before = WeiboShareSDK.getLastRequest();
		share.findViewById(R.id.share_wb_btn).performClick();
		waitFor(() -> WeiboShareSDK.getLastRequest() != before);
		assertTrue(WeiboShareSDK.getLastRequest().multiMessage.textObject.text.endsWith(" " + t.getmURL()));
	}

	@Test
	public void linkWithUrlOnlyCommentsAndSharesWithoutATopic() throws Exception {
		YKTopic t = topic("1005");
		// as a redian://content link opens it: topic_id and detail_url, no topic
		Intent i = new Intent(app(), DetailActivity.class).putExtra("topic_id", t.getID())
				.putExtra("detail_url", t.getmURL());
		DetailActivity a = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
		a.findViewById(R.id.new_detail_activity_comment_btn).performClick();
		// With only topic_id and detail_url, the comment button still passes the id on.
		assertEquals("1005", shadowOf(a).getNextStartedActivity().getStringExtra("topic_id"));
		install("com.tencent.mobileqq");
		a.findViewById(R.id.new_detail_activity_share_btn).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.share_qzone_btn).performClick();
		share.findViewById(R.id.share_wb_btn).performClick();
		// Both share taps must run without a topic object, and the screen stays open after them.
		assertFalse(a.isFinishing());
	}

	/** Clicks and returns the request the click sent to WeChat (after the thumbnail download). */
	static SendMessageToWX.Req clickForWx(View button) throws Exception {
		// The identity check catches a new request even if its content equals the previous one.
		// The cast assumes the click sent a SendMessageToWX.Req.
		Object before = WXAPIFactory.getLastReq();
		button.performClick();
		waitFor(() -> WXAPIFactory.getLastReq() != before);
		return (SendMessageToWX.Req) WXAPIFactory.getLastReq();
	}

	static int trackIndex(String part) {
		java.util.ArrayList<TrackModel> all = TrackManager.getInstance().queryTrack(app());
		// Scans from the end so the latest matching entry wins. -1 means no stored track URL
		// contains part.
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).url.contains(part)) {
				return i;
			}
		}
		return -1;
	}

	static boolean tracked(String part) {
		return trackIndex(part) >= 0;
	}
}
