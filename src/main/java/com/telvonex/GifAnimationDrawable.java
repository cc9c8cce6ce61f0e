/*
 * An AnimationDrawable built from a GIF file, a stream, a vector of bitmaps or a YKGifObject. Each
 * constructor adds the first frame with its delay and makes playback one-shot when the loop count
 * is nonzero. The first frame's size becomes the intrinsic and minimum size, which stays 0 when
 * that frame is null. Later frames are added by loader only through addAllFrame(true). The file,
 * stream and bitmap constructors pass false, so only the YKGifObject constructor with isInline
 * true, or a separate call, adds them.
 */
package com.telvonex;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.calnelor.redian.model.image.YKGifObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class GifAnimationDrawable extends AnimationDrawable {

	private int height;

	private int width;

	private boolean decoded;

	private GifDecoder mGifDecoder;

	private Bitmap mTmpBitmap;

	private YKGifObject mYkGifObject;

	public GifAnimationDrawable(File file) throws IOException {
		this(file, false);
	}

	public GifAnimationDrawable(InputStream is) throws IOException {
		this(is, false);
	}

	public GifAnimationDrawable(File file, boolean isInline) throws IOException {
		// Wraps the file in a 32768-byte buffer before handing it to the stream constructor.
		this(new BufferedInputStream(new FileInputStream(file), 32768), isInline);
	}

	private void closeInputStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	public GifAnimationDrawable(InputStream reInputStream, boolean isInline)
			throws IOException {
		InputStream bufferedStream = reInputStream;
		// Wraps the stream only if it is not already buffered.
		if (!(bufferedStream instanceof BufferedInputStream)) {
			bufferedStream = new BufferedInputStream(reInputStream, 32768);
		}
		decoded = false;
		mGifDecoder = new GifDecoder();
		mGifDecoder.read(bufferedStream);
		mTmpBitmap = mGifDecoder.getFrame(0);
		// With no first frame, the drawable keeps zero frames and a 0x0 size; the streams are
		// still closed.
		if (mTmpBitmap == null) {
			closeInputStream(bufferedStream);
			closeInputStream(reInputStream);
			return;
		}
		height = mTmpBitmap.getHeight();
		width = mTmpBitmap.getWidth();
		Log.v("GifAnimationDrawable", "===>Lead frame: [" + width + "x" + height
				+ "; " + mGifDecoder.getDelay(0) + ";"
				+ mGifDecoder.getLoopCount() + "]");
		this.addFrame(new BitmapDrawable(mTmpBitmap), mGifDecoder.getDelay(0));
		// A loop count of 0 repeats forever; any other value plays the frames once.
		setOneShot(mGifDecoder.getLoopCount() != 0);
		setVisible(true, true);
		// only the lead frame is added for streams; the remaining frames are not loaded here
		addAllFrame(false);
		closeInputStream(bufferedStream);
		closeInputStream(reInputStream);
	}

	/**
	 * Adds frames 1 to n-1 on the caller's thread, from mYkGifObject when the drawable was built
	 * from one, else from mGifDecoder (file, stream or bitmaps). When the count is 1 or less, it
	 * adds nothing but still marks the drawable decoded.
	 */
	private Runnable loader = new Runnable() {

		public void run() {
			int i = 1;
			// With a count of 5, frames 1 to 4 are appended after the lead frame, each with its
			// own delay.
			int n = mYkGifObject != null ? mYkGifObject.getFrameCount() : mGifDecoder.getFrameCount();

			for (; i < n; ++i) {
				mTmpBitmap = mYkGifObject != null ? mYkGifObject.getFrame(i) : mGifDecoder.getFrame(i);
				int t = mYkGifObject != null ? mYkGifObject.getDelay(i) : mGifDecoder.getDelay(i);
				Log.v("GifAnimationDrawable", GifAnimationDrawable.this
						+ "===>Frame " + i + ": " + t + "]");
				addFrame(new BitmapDrawable(mTmpBitmap), t);
			}

			System.out
					.println("GifAnimationDrawable     getFrameCount" + n);

			/* cleanUp */
			decoded = true;
			// Drops the decoder once the frames are added, so later frames come only from the
			// stored drawables.
			mGifDecoder = null;
		}

	};

	/**
	 * Stays false until loader has run.
	 */
	public boolean isDecoded() {
		return decoded;
	}

	@Override
	public int getMinimumHeight() {
		return height;
	}

	@Override
	public int getMinimumWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	/**
	 * With false this does nothing; with true it runs loader synchronously on the caller's thread.
	 */
	public void addAllFrame(boolean isInline) {
		if (isInline) {
			loader.run();
		}

	}

	/**
	 * mGifDecoder is kept here so that a later addAllFrame(true) can read the remaining bitmaps.
	 */
	public GifAnimationDrawable(Vector<Bitmap> bitmaps) {
		mGifDecoder = new GifDecoder(bitmaps);
		mTmpBitmap = mGifDecoder.getFrame(0);
		if (mTmpBitmap == null) {
			return;
		}
		height = mTmpBitmap.getHeight();
		width = mTmpBitmap.getWidth();
		Log.v("GifAnimationDrawable", "===>Lead frame: [" + width + "x" + height
				+ "; " + mGifDecoder.getDelay(0) + ";"
				+ mGifDecoder.getLoopCount() + "]");
		this.addFrame(new BitmapDrawable(mTmpBitmap), mGifDecoder.getDelay(0));
		setOneShot(mGifDecoder.getLoopCount() != 0);
		setVisible(true, true);
		addAllFrame(false);
	}

	/**
	 * Unlike the other constructors, this one does not call setVisible, and it logs nothing.
	 */
	public GifAnimationDrawable(YKGifObject bitmaps, boolean isInline) {
		mYkGifObject = bitmaps;
		mTmpBitmap = mYkGifObject.getFrame(0);
		if (mTmpBitmap != null) {
			height = mTmpBitmap.getHeight();
			width = mTmpBitmap.getWidth();
			this.addFrame(new BitmapDrawable(mTmpBitmap),
					mYkGifObject.getDelay(0));
			setOneShot(mYkGifObject.getmLoopCount() != 0);
			// when isInline is true, the remaining frames are decoded synchronously
			addAllFrame(isInline);
		}
	}

	public GifAnimationDrawable(YKGifObject bitmaps) {
		this(bitmaps, false);
	}

}
