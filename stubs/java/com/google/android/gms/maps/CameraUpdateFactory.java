/*
 * Stand-in for Google's map (com.google.android.gms.maps), which draws only inside Google Play
 * services, and no machine here has them. Makes the camera moves that the map applies; the zoom
 * that fits bounds is worked out on the Mercator world, 256 dp wide at zoom 0, as Google's.
 */
package com.google.android.gms.maps;

import android.content.res.Resources;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLng(final LatLng latLng) {
		return (current, width, height) -> new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
	}

	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
		return (current, width, height) -> new CameraPosition(latLng, zoom, current.tilt, current.bearing);
	}

	public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
		return (current, width, height) -> cameraPosition;
	}

	/** Centres the bounds at the greatest zoom that shows them inside the view less the padding. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return (current, width, height) -> {
			if (width == 0 || height == 0) {
				throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): "
						+ "Map size can't be 0. Most likely, layout has not yet occured for the map view.");
			}
			// Spans as fractions of the world; the longitude span goes east from the west side.
			double west = bounds.southwest.longitude;
			double xSpan = ((bounds.northeast.longitude - west) % 360.0 + 360.0) % 360.0 / 360.0;
			double top = mercatorY(bounds.northeast.latitude);
			double bottom = mercatorY(bounds.southwest.latitude);
			double worldPixels = 256.0 * Resources.getSystem().getDisplayMetrics().density;
			// Bounds of a single point give zero spans, so both ratios are infinite and this
			// update asks for an infinite zoom; Google's shows such bounds at the map's greatest
			// zoom.
			double scale = Math.min((width - 2.0 * padding) / (xSpan * worldPixels),
					(height - 2.0 * padding) / ((bottom - top) * worldPixels));
			LatLng centre = new LatLng(
					Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - (top + bottom))))),
					west + xSpan * 180.0);
			return new CameraPosition(centre, (float) (Math.log(scale) / Math.log(2.0)), 0, 0);
		};
	}

	/** How far down the Mercator world (0 at its top, 1 at its bottom) a latitude lies. */
	private static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
	}
}
