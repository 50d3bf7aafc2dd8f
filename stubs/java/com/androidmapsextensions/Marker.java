/*
 * Stand-in for Android Maps Extensions (com.androidmapsextensions), the wrapper around Google's map,
 * which draws only inside Google Play services, and no machine here has them. A marker on the
 * map and what the app put on it.
 */
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public class Marker {

	private final GoogleMap map;
	private LatLng position;
	private String title;
	private String snippet;
	private BitmapDescriptor icon;
	private boolean visible = true;
	private Object data;
	private final int clusterGroup;
	private float rotation;

	/**
	 * The anchor and flat setting from the options are not carried over, so this marker cannot
	 * report isFlat as Google's marker does.
	 */
	Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
		data = options.data;
		clusterGroup = options.clusterGroup;
		rotation = options.rotation;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public boolean isVisible() {
		return visible;
	}

	/** A hidden marker's info window closes. */
	public void setVisible(boolean visible) {
		this.visible = visible;
		if (!visible && map.infoWindowMarker == this) {
			map.infoWindowMarker = null;
		}
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public int getClusterGroup() {
		return clusterGroup;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	/** The stand-in groups no markers, so no marker is a cluster. */
	public boolean isCluster() {
		return false;
	}

	/** Opens this marker's info window, closing any other, if the marker is shown. */
	public void showInfoWindow() {
		if (visible) {
			map.infoWindowMarker = this;
		}
	}

	public boolean isInfoWindowShown() {
		return map.infoWindowMarker == this;
	}

	public void remove() {
		map.remove(this);
	}
}
