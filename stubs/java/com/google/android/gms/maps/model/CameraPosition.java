/*
 * Stand-in for Google's map (com.google.android.gms.maps), which draws only inside Google Play
 * services, and no machine here has them. Where the map's camera looks: its centre, zoom, tilt and
 * bearing.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		// A null target or a tilt outside [0, 90] is accepted here; Google's constructor throws
		// for both.
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		// As Google's: the bearing is kept in [0, 360).
		this.bearing = ((bearing % 360.0f) + 360.0f) % 360.0f;
	}

	@Override
	public String toString() {
		return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt
				+ ", bearing=" + bearing + "}";
	}

	public static final class Builder {
		private LatLng target;
		private float zoom;
		private float tilt;
		private float bearing;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public Builder tilt(float tilt) {
			this.tilt = tilt;
			return this;
		}

		public Builder bearing(float bearing) {
			this.bearing = bearing;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(target, zoom, tilt, bearing);
		}
	}
}
