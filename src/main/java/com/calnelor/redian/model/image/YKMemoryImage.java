/*
 * Wraps a single bitmap; its size for the memory cache is the bitmap's byte count.
 */
package com.calnelor.redian.model.image;

import android.graphics.Bitmap;

/**
 * A still image held as one bitmap.
 */
public class YKMemoryImage extends YKMultiMediaObject {

	private Bitmap mBitmap;

	public YKMemoryImage() {
	}

	public YKMemoryImage(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	@Override
	public MultiMediaType getType() {
		return MultiMediaType.IMAGE;
	}

	@Override
	public int getByteSize() {
		// Needs a bitmap; the no-argument constructor leaves it null until setBitmap is called.
		return mBitmap.getByteCount();
	}

}
