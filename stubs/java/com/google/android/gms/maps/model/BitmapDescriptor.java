/*
 * Stand-in for Google's map (com.google.android.gms.maps), which draws only inside Google Play
 * services, and no machine here has them. A marker's icon: the drawable resource or the bitmap it
 * was made from.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Google's BitmapDescriptor is opaque, exposing no resource or bitmap.
 */
public final class BitmapDescriptor {

	/** The drawable resource of the icon, or 0 when it was made from a bitmap. */
	public final int resourceId;
	/** The icon's bitmap, or null when it was made from a resource. */
	public final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}
}
