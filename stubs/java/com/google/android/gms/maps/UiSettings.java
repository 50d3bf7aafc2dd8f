/*
 * Stand-in for Google's map (com.google.android.gms.maps), which draws only inside Google Play
 * services, and no machine here has them. The map's controls and gestures that the app turns on
 * or off; the plain view has none, so they are only kept.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean gesturesEnabled = true;
	private boolean zoomControlsEnabled = true;
	private boolean compassEnabled = true;

	public void setAllGesturesEnabled(boolean enabled) {
		gesturesEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public boolean isScrollGesturesEnabled() {
		return gesturesEnabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}

	public boolean isCompassEnabled() {
		return compassEnabled;
	}
}
