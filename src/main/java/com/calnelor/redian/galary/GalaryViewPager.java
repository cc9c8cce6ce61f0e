/*
 * Extends ViewPager and only passes both constructors through, so it works in code and in XML
 * layouts.
 */
package com.calnelor.redian.galary;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class GalaryViewPager extends ViewPager {

	public GalaryViewPager(Context context) {
		super(context);
	}
	
	public GalaryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
