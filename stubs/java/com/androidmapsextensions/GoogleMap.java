/*
 * Stand-in for Android Maps Extensions (com.androidmapsextensions), the wrapper around Google's map,
 * which draws only inside Google Play services, and no machine here has them. It keeps what the
 * app puts on the map (markers, polylines, tile overlays, the camera, the listeners) behind a plain
 * view; performMarkerClick and performMapLongClick fire the listeners as a user's tap would.
 */
package com.androidmapsextensions;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_TERRAIN = 3;

	private static final float MIN_ZOOM = 2.0f;
	private static final float MAX_ZOOM = 21.0f;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final Fragment fragment;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<>();
	private final List<Polyline> polylines = new ArrayList<>();
	private final List<TileOverlay> tileOverlays = new ArrayList<>();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean trafficEnabled;
	private ClusteringSettings clustering;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMapLongClickListener onMapLongClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	/** The one marker whose info window is open, as on Google's map. */
	Marker infoWindowMarker;

	GoogleMap(Fragment fragment) {
		this.fragment = fragment;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(this, options);
		polylines.add(polyline);
		return polyline;
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		TileOverlay tileOverlay = new TileOverlay(options);
		tileOverlays.add(tileOverlay);
		// The overlay is only kept in the list; no tiles are requested or drawn, as Google's map
		// would do.
		return tileOverlay;
	}

	void remove(Object mapObject) {
		if (mapObject == infoWindowMarker) {
			infoWindowMarker = null;
		}
		markers.remove(mapObject);
		polylines.remove(mapObject);
	}

	public List<Marker> getMarkers() {
		return new ArrayList<>(markers);
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<>(polylines);
	}

	public List<TileOverlay> getTileOverlays() {
		return new ArrayList<>(tileOverlays);
	}

	/**
	 * Moves the camera at once, its zoom kept within the map's range; as on Google's map, the
	 * camera listener hears of it afterwards on the main thread.
	 */
	public void moveCamera(CameraUpdate update) {
		View view = fragment.getView();
		CameraPosition next = view == null ? update.apply(cameraPosition, 0, 0)
				: update.apply(cameraPosition, view.getWidth(), view.getHeight());
		final CameraPosition moved = new CameraPosition(next.target,
				Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)), next.tilt, next.bearing);
		cameraPosition = moved;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onCameraChangeListener != null) {
					onCameraChangeListener.onCameraChange(moved);
				}
			}
		});
	}

	/** The plain view has no animation: the camera goes straight to where the animation ends. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/**
	 * Fixed at 21 here; on Google's map the maximum zoom depends on the map type and the place
	 * shown.
	 */
	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		// Only the flag is kept; no traffic layer is drawn, as it would be on Google's map.
		trafficEnabled = enabled;
	}

	/** Kept only: the stand-in groups no markers, so each marker stands by itself. */
	public void setClustering(ClusteringSettings clusteringSettings) {
		clustering = clusteringSettings;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	/**
	 * A tap on a marker. As on Google's map, unless the listener consumes it, the marker's info
	 * window opens and the camera centres on it.
	 */
	public void performMarkerClick(Marker marker) {
		if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
			marker.showInfoWindow();
			animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
		}
	}

	/** A long press on the map at a point. */
	public void performMapLongClick(LatLng point) {
		if (onMapLongClickListener != null) {
			onMapLongClickListener.onMapLongClick(point);
		}
	}
}
