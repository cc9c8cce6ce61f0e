/*
 * Shows short toasts pinned to the screen centre, built either from an inflated layout resource or
 * from plain text, and does nothing when the context is null.
 */
package com.calnelor.redian.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

public class ToastUtils {
	public static void showToast(Context context, int text_id)
	{		
		if (context != null)
		{
			Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			// The id is inflated as a layout, not looked up as a string, and that view replaces
			// the toast's default text.
			View view = LayoutInflater.from(context).inflate(text_id, null);
			toast.setView(view);
			toast.show();
		}					
	}
	
	public static void showToastInCenter(Context context, String text)
	{		
		if (context != null)
		{
			Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setText(text);
			toast.show();
		}					
	}
}
