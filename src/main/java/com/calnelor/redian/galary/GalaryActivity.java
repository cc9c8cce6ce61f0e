/*
 * Reads a URL-encoded "data=" payload from the intent and parses the image URLs and the start
 * index out of its JSON. It hands the URLs to an ImagePagerAdapter on the GalaryViewPager. A
 * 1-based "n/total" counter tracks the selected page. The download button finds the current page's
 * GalaryFragment through the adapter's map of live pages and asks it to save its image.
 */
package com.calnelor.redian.galary;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.activity.base.BaseFragmentActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen gallery that pages through the image URLs passed in the GALARY_DATA extra.
 */
public class GalaryActivity extends BaseFragmentActivity implements View.OnClickListener{
	/**
	 * Intent extra key of the payload.
	 */
	private static final String imageData = "GALARY_DATA";
	private ImagePagerAdapter adapter;
	private GalaryViewPager pager;
	/**
	 * Image count, read by the page listener for the counter.
	 */
	private int totalCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 

		setContentView(R.layout.activity_galary);

		ArrayList<String> imageUrls = null;

		final TextView current_page = (TextView) findViewById(R.id.current_page);
		Button galary_image_dl = (Button) findViewById(R.id.galary_image_dl);
		galary_image_dl.setOnClickListener(this);
		// After URL decoding, the extra reads "data=" followed by JSON with an "images" string
		// array and an optional "current_index".
		String data = getIntent().getStringExtra(imageData);
		String siKey = "data=";
		int current_index=0;
		JSONObject json;
		try {
			// UTF-8 percent-decoding, which also turns "+" into a space.
			data = URLDecoder.decode(data,"utf-8");
			// This drops the first five characters, the length of "data=", without checking that
			// they match.
			json = new JSONObject(data.substring(siKey.length()));
			JSONArray array=json.getJSONArray("images");
			imageUrls = new ArrayList<String>();
			for(int i=0;i<array.length();i++){
				// Each element must be a JSON string for this cast.
				String imageUrl = (String)array.get(i);
				imageUrls.add(imageUrl);
			}
			
			// A missing current_index defaults to 0.
			current_index = json.optInt("current_index");
			
		} catch (JSONException e) {
			// 已解析出的图片地址仍然保留
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// With no decoded text the pager is never set up.
			imageUrls =null;
		}
		
		
		
		// Null when decoding failed or when parsing failed before the images array was reached.
		if(imageUrls != null)
		{
			Log.i("-------imageData",data);
			totalCount = imageUrls.size();
			// The counter shows positions from 1, e.g. index 2 of 5 images reads "3/5".
			current_page.setText((current_index+1)+"/"+imageUrls.size());
			pager = (GalaryViewPager)findViewById(R.id.pager);
			
			adapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
			pager.setAdapter(adapter);
			// The counter text for this index was already set directly above.
			pager.setCurrentItem(current_index);
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		
				@Override
				public void onPageSelected(int position) {
					// Same 1-based format as the initial text.
					current_page.setText((position+1)+"/"+totalCount);
				}
		
				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
		
				}
		
				@Override
				public void onPageScrollStateChanged(int state) {
					Log.e("-------", state+"-------");
				}
			
			});
	
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.galary_image_dl:
			// Looks up the fragment for the current page in the adapter's page map and saves that
			// page's image; nothing happens when the payload had no images or the page is not live.
			GalaryFragment gf = adapter == null ? null : (GalaryFragment) adapter.getmPageReferenceMap().get(pager.getCurrentItem());
			if (gf != null) {
				gf.downloadImage();
			}
			break;

		default:
			break;
		}
	}
}
