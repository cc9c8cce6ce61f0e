/*
 * Builds a Dialog themed by Custom_Progress whose spinner is a frame animation on the background
 * of spinnerImageView. show builds, shows and starts it, and each focus change starts it again if
 * it is not running.
 */
package com.calnelor.redian.controls;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;

import com.calnelor.fmyoudian.R;

/**
 * Floating loading spinner shown while a screen waits for data. Back closes it, a touch outside
 * does not.
 */
public class CustomProgress extends Dialog {

	public CustomProgress(Context context) {
		super(context, R.style.Custom_Progress);
	}

	/**
	 * Creates the dialog and shows it at once.
	 */
	public static CustomProgress show(Context context) {
		CustomProgress dialog = new CustomProgress(context);
		dialog.setContentView(R.layout.progress_custom);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		// Centres the window by changing its attributes in place before show applies them.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.show();
		// Started right after show and again on focus, since either may come first.
		dialog.startSpinner();
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// the frame animation only runs once the window is attached
		startSpinner();
	}

	private void startSpinner() {
		ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
		// Before setContentView the view is absent, so the call does nothing.
		if (imageView == null) {
			return;
		}
		Drawable background = imageView.getBackground();
		// The isRunning test avoids restarting the animation from its first frame on every focus
		// change.
		if (background instanceof AnimationDrawable && !((AnimationDrawable) background).isRunning()) {
			((AnimationDrawable) background).start();
		}
	}
}
