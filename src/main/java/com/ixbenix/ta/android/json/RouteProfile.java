/*
 * A saved route profile that mixes server fields named after their json keys (profile_id,
 * is_favorite) with data kept locally: the two endpoints, the drawn polylines, the directions and
 * the distances. Its identity is the profile id alone, so two copies of one profile with different
 * names or points are equal. Everything is plain get/set, so whoever loads a profile fills the
 * local parts through the setters.
 */
package com.ixbenix.ta.android.json;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * A saved route. The server gives its id, name and favourite flag; the points, polylines and
 * directions are kept locally with the profile's file.
 */
public class RouteProfile extends Profile {
	private String profile_id;
	private String name;
	private boolean is_favorite;
	private int routeType;
	/**
	 * A Google Maps LatLng, unlike the json types here, which use their own Point.
	 */
	private LatLng startPoint;
	private LatLng destinationPoint;
	/**
	 * Polylines as the server drew them, kept so the route can be drawn again without asking the
	 * server.
	 */
	private ArrayList<Polylines> storedPolylines;
	private ArrayList<String> directions;
	private ArrayList<Double> distances;

	public String getProfile_id() {
		return profile_id;
	}

	public void setProfile_id(String profile_id) {
		this.profile_id = profile_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isIs_favorite() {
		return is_favorite;
	}

	public void setIs_favorite(boolean is_favorite) {
		this.is_favorite = is_favorite;
	}

	public int getRouteType() {
		return routeType;
	}

	public void setRouteType(int routeType) {
		this.routeType = routeType;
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

	public ArrayList<Polylines> getStoredPolylines() {
		return storedPolylines;
	}

	public void setStoredPolylines(ArrayList<Polylines> storedPolylines) {
		this.storedPolylines = storedPolylines;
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

	/**
	 * Returns the name, so a profile without a name prints as null.
	 */
	public String toString() {
		return name;
	}

	/**
	 * Two route profiles match when they have the same profile id.
	 */
	public boolean equals(Object other) {
		// Only profile_id is compared, not the name or points, so ArrayList.contains or indexOf
		// finds a profile by its id. A profile with a null id equals nothing, not even itself.
		return other instanceof RouteProfile && profile_id != null
				&& profile_id.equals(((RouteProfile) other).getProfile_id());
	}
}
