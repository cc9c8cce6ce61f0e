/*
 * Common type stored by the memory cache and passed to image callbacks; subclasses supply their
 * kind and byte size, and isGif is derived from the kind.
 */
package com.calnelor.redian.model.image;

/**
 * A decoded image: YKMemoryImage (still) or YKGifObject (frames).
 */
public abstract class YKMultiMediaObject {

	public abstract MultiMediaType getType();

	public boolean isGif() {
		return getType() == MultiMediaType.GIF;
	}

	/** bytes held by the bitmaps, for the memory cache */
	public abstract int getByteSize();

}
