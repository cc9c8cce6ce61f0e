/*
 * Checks YKImageManager end to end against the test backend. A request is answered exactly once
 * through its Callback. PNGs arrive as YKMemoryImage bitmaps that are kept in the memory manager
 * and the file cache. GIFs arrive as YKGifObject frames that a GifView can play, and bad URLs
 * arrive as null. The second test checks that YKMultiMediaView shows only its latest URL. img()
 * makes every URL unique, so caches left by earlier runs never answer a request meant for the
 * network.
 */
package com.calnelor.redian.model.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.calnelor.redian.AppTestCase;
import com.telvonex.GifAnimationDrawable;
import com.telvonex.GifView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class YKImageManagerTest extends AppTestCase {

	/** Requests url and runs the main looper until the answer has come; it must come once. */
	private static YKMultiMediaObject load(String url) throws Exception {
		final List<YKMultiMediaObject> answers = new ArrayList<YKMultiMediaObject>();
		// A one-element array lets the anonymous callback set a flag that the enclosing method
		// reads.
		final boolean[] done = new boolean[1];
		YKImageManager.getInstance().requestImage(url, new Callback() {
			@Override
			public void callback(YKImageTask task, YKMultiMediaObject obj) {
				answers.add(obj);
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
		// After the first answer, sleeping and running the looper once more gives any duplicate
		// answer time to arrive, so the size check below catches it.
		Thread.sleep(50);
		waitFor(() -> true);
		assertEquals(1, answers.size());
		return answers.get(0);
	}

	private static String img(String name) {
		// Inserts nanoTime before each underscore: p_640x360.png becomes p<nanos>_640x360.png,
		// leaving the size part of the name intact.
		return backend.getBaseUrl() + "/img/" + name.replace("_", System.nanoTime() + "_");
	}

	@Test
	public void pngAndGifLoadAndDecode() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String pngUrl = img("p_640x360.png");
		YKMultiMediaObject png = load(pngUrl);
		assertEquals(MultiMediaType.IMAGE, png.getType());
		Bitmap bitmap = ((YKMemoryImage) png).getBitmap();
		// The decoded bitmap has the 640 by 360 size written in the requested name.
		assertEquals(640, bitmap.getWidth());
		assertEquals(360, bitmap.getHeight());
		// kept in memory and in this app's file cache
		assertSame(png, YKImageMemoryManager.getInstance().requestImage(pngUrl));
		assertTrue(YKImageFileManager.getInstance().getFile(pngUrl).getPath()
				.startsWith(context.getCacheDir().getPath()));
		assertTrue(YKImageFileManager.getInstance().getFile(pngUrl).isFile());

		YKMultiMediaObject obj = load(img("g_320x240.gif"));
		assertTrue(obj.isGif());
		YKGifObject gif = (YKGifObject) obj;
		assertEquals(3, gif.getFrameCount());
		assertEquals(0, gif.getmLoopCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(320, gif.getFrame(i).getWidth());
			assertEquals(240, gif.getFrame(i).getHeight());
			// Each of the three frames is the same size and reports a delay of 400.
			assertEquals(400, gif.getDelay(i));
		}
		// the light band moves: frames differ
		assertNotEquals(gif.getFrame(0).getPixel(10, 10), gif.getFrame(1).getPixel(10, 10));
		// a GifView plays it: all frames, repeating (loop count 0)
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GifView view = new GifView(activity);
		activity.setContentView(view);
		view.setBitmapForBitmapArray(gif, true);
		// An always-true wait just lets pending main-looper work run, so the view has its drawable
		// before the screenshot.
		waitFor(() -> true);
		screenshot(activity, "gif");
		GifAnimationDrawable drawable = (GifAnimationDrawable) view.getDrawable();
		assertEquals(3, drawable.getNumberOfFrames());
		assertFalse(drawable.isOneShot());

		// empty URL, missing picture, unreachable host: null, once
		assertNull(load(""));
		assertNull(load(backend.getBaseUrl() + "/img/none.txt"));
		assertNull(load("http://127.0.0.1:1/x.png"));
	}

	/** A view shows only its latest URL: late answers for earlier URLs change nothing. */
	@Test
	public void multiMediaViewIgnoresLateAnswers() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		YKMultiMediaView view = new YKMultiMediaView(context);
		// The view's first child is the ImageView whose drawable the assertions read.
		ImageView image = (ImageView) view.getChildAt(0);
		String shown = img("v_40x40.png");
		Bitmap newer = ((YKMemoryImage) load(shown)).getBitmap();
		// setUrl(null) shows the placeholder; its bitmap is kept for the final check.
		view.setUrl(null);
		Bitmap placeholder = ((BitmapDrawable) image.getDrawable()).getBitmap();

		String late = img("v_50x50.png");
		// This URL is not cached yet, so the view starts a request whose answer comes after the
		// switch below.
		view.setUrl(late);
		view.setUrl(shown); // in memory: shown at once
		// When load returns, the view's own answer for this URL has come too, yet the view must
		// still hold the 40x40 bitmap.
		load(late); // answered after the view's own request for it
		assertSame(newer, ((BitmapDrawable) image.getDrawable()).getBitmap());

		late = img("v_60x60.png");
		view.setUrl(late);
		// The URL is cleared while the request is pending, so the late answer must leave the
		// placeholder in place.
		view.setUrl(null);
		load(late);
		assertSame(placeholder, ((BitmapDrawable) image.getDrawable()).getBitmap());
	}
}
