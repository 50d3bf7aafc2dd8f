/*
 * Holds one saved destination as a Profile subclass, with an id, name, address, two coordinate
 * pairs, flags and an optional waypoint list. Most members are plain accessors, but getAddress,
 * toString and equals build null handling, display text and identity from the id, name and
 * address, so changing how those three are stored changes matching and labels.
 */
package com.ixbenix.ta.android.json;

import java.util.ArrayList;

public class DestinationProfile extends Profile {
	private String destination_id;
	private String name;
	private String address;
	/**
	 * Both default to false; the setters are named setIsCarPool and setIsTransitHub.
	 */
	private boolean isCarPool, isTransitHub;
	private double lat;
	private double log;
	/**
	 * A second coordinate pair kept apart from lat and log; each pair must be set on its own.
	 */
	private double actual_lat;
	private double actual_log;
	private boolean isCAAStore = false;
	/**
	 * Null until setWaypoints runs; the same list object is stored and returned.
	 */
	private ArrayList<WayPoints> waypoints;



	public boolean isTransitHub() {
		return isTransitHub;
	}

	public void setIsTransitHub(boolean isTransitHub) {
		this.isTransitHub = isTransitHub;
	}

	public boolean isCarPool() {
		return isCarPool;
	}

	public void setIsCarPool(boolean isCarPool) {
		this.isCarPool = isCarPool;
	}

	public boolean isCAAStore() {
		return isCAAStore;
	}

	public void setCAAStore(boolean cAAStore) {
		isCAAStore = cAAStore;
	}

	public String getDestination_id() {
		return destination_id;
	}

	public void setDestination_id(String destination_id) {
		this.destination_id = destination_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		// Null becomes "", so equals can call equalsIgnoreCase on the address without a null
		// check.
		if( address == null) {
			return "";
		} else return address;

	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLog() {
		return log;
	}

	public void setLog(double log) {
		this.log = log;
	}

	public String toString() {
		// An empty name counts as missing, so name "" with address "X" prints "X", and both
		// missing prints "n/a".
		if(name != null && !name.equalsIgnoreCase("")) {
			return name;
		} else if(address != null && !address.equalsIgnoreCase("")) {
			return address;
		} else {
			return "n/a";
		}
	}

	/**
	 * Returns true when both ids are non-null and equal ignoring case, e.g. "ab1" and "AB1".
	 * Otherwise it compares addresses case-insensitively, with null read as "", but only when the
	 * other profile's name is null. Every remaining case is false, even when the names match.
	 */
	public boolean equals (Object other) {

		if(getDestination_id() != null && ((DestinationProfile)other).getDestination_id() != null)
		{
			//compare dest id if they are not null
			 if (getDestination_id().equalsIgnoreCase(((DestinationProfile) other).getDestination_id())) {
			 	 return true;
             }
		}

		if(((DestinationProfile)other).getName() == null)
		{
			//Compare the address
			return getAddress().equalsIgnoreCase(((DestinationProfile)other).getAddress());
		}
		return false;
	}


	public double getActual_lat() {
		return actual_lat;
	}

	public void setActual_lat(double actual_lat) {
		this.actual_lat = actual_lat;
	}

	public double getActual_log() {
		return actual_log;
	}

	public void setActual_log(double actual_log) {
		this.actual_log = actual_log;
	}

	public void setWaypoints(ArrayList<WayPoints> waypoints) {
		this.waypoints = waypoints;
	}

	public ArrayList<WayPoints> getWaypoints() {
		return waypoints;
	}
}
