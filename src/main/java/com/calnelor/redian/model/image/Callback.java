/*
 * Listener for image requests; it receives the same YKImageTask that YKImageManager returned, so
 * callers can match each answer to its request.
 */
package com.calnelor.redian.model.image;

/**
 * Answer of YKImageManager.requestImage, always on the main thread. object is null when the image
 * could not be had (empty URL, network or decode failure).
 */
public interface Callback {

	public void callback(YKImageTask task, YKMultiMediaObject object);

}
