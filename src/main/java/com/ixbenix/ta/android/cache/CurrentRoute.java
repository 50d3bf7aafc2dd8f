/*
 * Keeps one app-wide record of the route the user has active: an active flag, id, name, endpoints,
 * polylines, route type, turn directions with distances, an off-route detector, a re-route check
 * flag and an activation timestamp. getInstance creates the single instance lazily and returns it
 * on every later call. Each field is set and read on its own. Nothing here ties related fields
 * together, so code that changes the route must update each field it relies on.
 */
package com.ixbenix.ta.android.cache;

import com.google.android.gms.maps.model.LatLng;
import com.ixbenix.ta.android.json.Polylines;
import com.ixbenix.ta.android.offroutedetector.OffRouteDetector;

import java.util.ArrayList;

/**
 * Store the current route data and state
 */
public class CurrentRoute {
	private boolean isRouteActive = false;
	/**
	 * These start as empty strings rather than null, so callers can use string methods on them
	 * before any route is set.
	 */
	private String activeRouteID = "", activeRouteName = "";
	/**
	 * Null until set, so readers must check before using the points.
	 */
	private LatLng startPoint = null, destinationPoint = null;
	/**
	 * Starts empty, but setPolylines can store null.
	 */
	private ArrayList<Polylines> polylines = new ArrayList<>();
	/**
	 * Defaults to 0, which equals TYPE_DRIVE until setRouteType is called.
	 */
	private int routeType;
    /**
     * Both lists are null until set, and they are set separately; nothing here checks that their
     * sizes match.
     */
    private ArrayList<String> directions;
    private ArrayList<Double>distances;
    private OffRouteDetector detector;
    /**
     * Defaults to false until setCheckReRoute is called.
     */
    private boolean checkReRoute;
    /**
     * Defaults to 0 until setTimeActivated is called; no unit is fixed in this class.
     */
    private long timeActivated;

	/**
	 * The values are 0, 1 and 3; no constant here has the value 2.
	 */
	public final static int TYPE_DRIVE = 0, TYPE_TRANSIT = 1,
			TYPE_DRIVE_TRANSIT = 3;
	private static CurrentRoute instance;

	private CurrentRoute() {

	}
	/**
	 * The first call builds the instance; later calls return the same object, which keeps its
	 * state for as long as it lives.
	 */
	public static CurrentRoute getInstance() { // provide global access to this
												// instance of singleton
		if (instance == null) {
			instance = new CurrentRoute();
		}
		return instance;
	}

	public void setRouteActive(boolean isRouteActive) {
		this.isRouteActive = isRouteActive;
	}

	public boolean isRouteActive() {
		return isRouteActive;
	}

	public void setActiveRouteID(String activeRouteID) {
		this.activeRouteID = activeRouteID;
	}

	public String getActiveRouteID() {
		return activeRouteID;
	}

	public void setActiveRouteName(String activeRouteName) {
		this.activeRouteName = activeRouteName;
	}

	public String getActiveRouteName() {
		return activeRouteName;
	}

	public LatLng getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(LatLng startPoint) {
		this.startPoint = startPoint;
	}

	public LatLng getDestinationPoint() {
		return destinationPoint;
	}

	public void setDestinationPoint(LatLng destinationPoint) {
		this.destinationPoint = destinationPoint;
	}
	public ArrayList<Polylines> getPolylines() {
		return polylines;
	}
	public void setPolylines(ArrayList<Polylines> polylines) {
		this.polylines = polylines;
	}
	public int getRouteType() {
		return routeType;
	}

	/**
	 * driving, transit or drive-transit (see the TYPE_ constants)
	 */
	public void setRouteType(int routeType) {
		this.routeType = routeType;
	}
	public ArrayList<String> getDirections() {
		return directions;
	}
	public void setDirections(ArrayList<String> directions) {
		this.directions = directions;
	}
	public ArrayList<Double> getDistances() {
		return distances;
	}
	public void setDistances(ArrayList<Double> distances) {
		this.distances = distances;
	}
	
    public OffRouteDetector getDetector() {
		return detector;
	}
	public void setDetector(OffRouteDetector detector) {
		this.detector = detector;
	}
	public boolean isCheckReRoute() {
		return checkReRoute;
	}
	public void setCheckReRoute(boolean checkReRoute) {
		this.checkReRoute = checkReRoute;
	}
	public long getTimeActivated() {
		return timeActivated;
	}
	public void setTimeActivated(long timeActivated){
		this.timeActivated = timeActivated;
	}
}
