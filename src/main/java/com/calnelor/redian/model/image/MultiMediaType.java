/*
 * Lets callers branch on the kind of image without instanceof; YKMultiMediaObject.isGif reads it.
 */
package com.calnelor.redian.model.image;

/**
 * Kind of a decoded image: a still bitmap or an animated GIF.
 */
public enum MultiMediaType {
	IMAGE,
	GIF
}
