/*
 * An ImageView whose setImageBitmap shows the app icon decoded from resources whenever it is given
 * a null bitmap, so the view never ends up empty through this call.
 */
package com.calnelor.redian.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calnelor.fmyoudian.R;

public class YKImageShareView extends ImageView {

	public YKImageShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public YKImageShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public YKImageShareView(Context context) {
		super(context);
	}

	@Override
	public void setImageBitmap(Bitmap bm){
		// Only the null case is replaced; any non-null bitmap is passed through to the ImageView
		// unchanged.
		if(null == bm){
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
		}
		super.setImageBitmap(bm);
	}
}
