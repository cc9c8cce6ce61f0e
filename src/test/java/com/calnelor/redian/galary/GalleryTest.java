/*
 * Opens GalaryActivity with an intent extra shaped like a bigpic link payload: a URL-encoded JSON
 * object holding image URLs and a starting index. The tests then drive the activity's pager, page
 * counter and save button. The helpers reach a page's ImageView through the adapter's page map, so
 * a page must have been created before image() is called for it. The cases are swiping with a
 * running GIF and a saved file, an image that never loads and is not saved, and a payload with no
 * images list, where saving shows no toast at all.
 */
package com.calnelor.redian.galary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.AppTestCase;
import com.calnelor.redian.utils.YKUtil;

import java.io.File;
import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GalleryTest extends AppTestCase {
	/**
	 * Base of every image URL used here, on the local backend at port 18080.
	 */
	static final String IMG = "http://127.0.0.1:18080/img/";

	/** Opened as YKUrlUtil opens it for redianaction://bigpic?data=...: the still encoded rest. */
	static GalaryActivity open(String images, int index) throws Exception {
		// For one image at index 0 this gives {"images":["u"],"current_index":0}; the whole JSON
		// is then encoded and prefixed with data=.
		String data = "{\"images\":[" + images + "],\"current_index\":" + index + "}";
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GalaryActivity.class)
				.putExtra("GALARY_DATA", "data=" + URLEncoder.encode(data, "UTF-8"));
		return Robolectric.buildActivity(GalaryActivity.class, i).setup().get();
	}

	static ImageView image(GalaryActivity a, int page) {
		ImagePagerAdapter adapter = (ImagePagerAdapter) ((ViewPager) a.findViewById(R.id.pager)).getAdapter();
		return (ImageView) adapter.getmPageReferenceMap().get(page).getView().findViewById(R.id.image_item);
	}

	static String counter(GalaryActivity a) {
		return ((TextView) a.findViewById(R.id.current_page)).getText().toString();
	}

	@Test
	public void swipesPlaysGifAndSavesCurrentImage() throws Exception {
		GalaryActivity a = open("\"" + IMG + "g1_320x240.png\",\"" + IMG + "g2_320x240.gif\",\"" + IMG + "g3_240x320.png\"", 0);
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// The counter is one-based: page index 0 of 3 images shows 1/3, and index 2 shows 3/3.
		assertEquals("1/3", counter(a));
		pager.setCurrentItem(1);
		assertEquals("2/3", counter(a));
		// The second image is a GIF; once loaded, its page's drawable is an AnimationDrawable, and
		// it must already be running.
		waitFor(() -> image(a, 1).getDrawable() instanceof AnimationDrawable);
		assertTrue(((AnimationDrawable) image(a, 1).getDrawable()).isRunning());
		screenshot(a, "gallery");
		pager.setCurrentItem(2);
		assertEquals("3/3", counter(a));
		waitFor(() -> image(a, 2).getDrawable() != null);
		File dir = new File(YKUtil.getDownloadImagePath(a));
		// Files are counted before the click; the folder may not exist before the first save,
		// which counts as 0.
		int before = dir.exists() ? dir.list().length : 0;
		a.findViewById(R.id.galary_image_dl).performClick();
		assertEquals(a.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
		// Exactly one new file must appear, for the current third image.
		assertEquals(before + 1, dir.list().length);
	}

	@Test
	public void imageThatDoesNotLoadIsNotSaved() throws Exception {
		GalaryActivity a = open("\"" + IMG + "missing.jpg\"", 0);
		// The wait ends when the page shows any drawable; saving must still fail, because the
		// image itself never loaded.
		waitFor(() -> image(a, 0).getDrawable() != null);
		a.findViewById(R.id.galary_image_dl).performClick();
		assertEquals(a.getString(R.string.save_faile), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payloadWithoutImagesOpensAndSaveDoesNothing() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GalaryActivity.class)
				.putExtra("GALARY_DATA", "data=" + URLEncoder.encode("{\"current_index\":0}", "UTF-8"));
		GalaryActivity a = Robolectric.buildActivity(GalaryActivity.class, i).setup().get();
		a.findViewById(R.id.galary_image_dl).performClick();
		// No toast at all: with no images list the save button has nothing to act on.
		assertNull(ShadowToast.getLatestToast());
	}
}
