/*
 * Stand-in for the Google Maps BitmapDescriptor (a renderer that cannot be had here): a marker
 * image, as a bitmap or a drawable resource id.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Public fields; the library's BitmapDescriptor exposes none.
 */
public class BitmapDescriptor {
	public final Bitmap bitmap;
	public final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}
}
