/*
 * The frame list and the delay array are parallel: index i of one matches index i of the other,
 * and getFrameCount reads only the list, so both must hold the same number of entries. getByteSize
 * sums every frame for the memory cache.
 */
package com.calnelor.redian.model.image;

import android.graphics.Bitmap;

import java.util.List;

/**
 * An animated GIF: all frames decoded (each the full picture), their delays in ms and the loop
 * count (0 = repeat forever).
 */
public class YKGifObject extends YKMultiMediaObject {

	/**
	 * The list passed to the constructor is stored as given.
	 */
	private List<Bitmap> mFrames;
	private int[] mDelays;
	private int mLoopCount;

	public YKGifObject(List<Bitmap> frames, int[] delays, int loopCount) {
		mFrames = frames;
		mDelays = delays;
		mLoopCount = loopCount;
	}

	public int getFrameCount() {
		return mFrames.size();
	}

	public Bitmap getFrame(int index) {
		return mFrames.get(index);
	}

	/** Display time of frame index in ms. */
	public int getDelay(int index) {
		return mDelays[index];
	}

	public int getmLoopCount() {
		return mLoopCount;
	}

	@Override
	public MultiMediaType getType() {
		return MultiMediaType.GIF;
	}

	@Override
	public int getByteSize() {
		int size = 0;
		for (Bitmap b : mFrames) {
			// Sums every frame, so a 10-frame 100x100 ARGB_8888 GIF counts 10 × 40000 = 400000
			// bytes.
			size += b.getByteCount();
		}
		return size;
	}

}
