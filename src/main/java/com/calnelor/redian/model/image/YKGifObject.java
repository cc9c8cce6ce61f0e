package com.calnelor.redian.model.image;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * An animated GIF: all frames decoded (each the full picture), their delays in ms and the loop
 * count (0 = repeat forever).
 */
public class YKGifObject extends YKMultiMediaObject {

	private ArrayList<Bitmap> mFrames;
	private int[] mDelays;
	private int mLoopCount;

	public YKGifObject(List<Bitmap> frames, int[] delays, int loopCount) {
		mFrames = new ArrayList<Bitmap>(frames);
		mDelays = delays;
		mLoopCount = loopCount;
	}

	public int getFrameCount() {
		return mFrames.size();
	}

	/** Frame index, or null when there is no such frame. */
	public Bitmap getFrame(int index) {
		if (index < 0 || index >= mFrames.size())
			return null;
		return mFrames.get(index);
	}

	/** Display time of frame index in ms (100 when unknown). */
	public int getDelay(int index) {
		if (mDelays == null || index < 0 || index >= mDelays.length)
			return 100;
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
			if (b != null && !b.isRecycled())
				size += b.getRowBytes() * b.getHeight();
		}
		return size;
	}

}
