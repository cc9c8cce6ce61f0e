/*
 * ImageView that shows either a still first frame or an animation of all the frames of a
 * YKGifObject. It keeps one GifAnimationDrawable in mGifDrawable. The overridden setters stop that
 * drawable and drop it whenever any other image replaces it, and the attach and detach callbacks
 * start and stop it with the view's time on screen.
 */
package com.telvonex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calnelor.redian.model.image.YKGifObject;

/**
 * ImageView that shows either a still bitmap or an animated YKGifObject (through a
 * GifAnimationDrawable holding all its frames).
 */
public class GifView extends ImageView {

	/** the playing GIF, run whenever the view is attached */
	private GifAnimationDrawable mGifDrawable;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shows the GIF. With play true the frames are animated at once; with play false (or a single
	 * frame) only the first frame is shown.
	 */
	public void setBitmapForBitmapArray(YKGifObject gif, boolean play) {
		if (gif == null || gif.getFrameCount() == 0) {
			setImageDrawable(null);
			return;
		}
		if (!play || gif.getFrameCount() == 1) {
			setImageBitmap(gif.getFrame(0));
			return;
		}
		// The field is set only after setImageDrawable, so that call still stops the previous
		// animation, which differs from the new drawable.
		GifAnimationDrawable drawable = new GifAnimationDrawable(gif, true);
		setImageDrawable(drawable);
		mGifDrawable = drawable;
		startGif();
	}

	/** Shows a still bitmap, stopping any GIF. */
	public void setImg(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	/**
	 * Stopping first makes this a restart even when the animation is already running.
	 */
	public void startGif() {
		if (mGifDrawable != null) {
			mGifDrawable.stop();
			mGifDrawable.start();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Setting the same drawable again keeps it running; only a different drawable, or null,
		// stops and drops the animation.
		if (mGifDrawable != null && drawable != mGifDrawable) {
			mGifDrawable.stop();
			mGifDrawable = null;
		}
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageResource(int resId) {
		// setImageResource does not go through setImageDrawable
		setImageDrawable(null);
		super.setImageResource(resId);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes an animation that was stopped by detaching, without restarting one that is still
		// running.
		if (mGifDrawable != null && !mGifDrawable.isRunning()) {
			mGifDrawable.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mGifDrawable != null) {
			mGifDrawable.stop();
		}
		super.onDetachedFromWindow();
	}
}
