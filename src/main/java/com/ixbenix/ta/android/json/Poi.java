/*
 * Json shape of a point of interest, also the element type of ResponsePlaceSearch's "places". Its
 * extra attributes arrive as a list of code/value pairs, and code outside this class sees them
 * only through a map that is rebuilt on every call.
 */
package com.ixbenix.ta.android.json;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A point of interest (venue, transit hub, car pool lot, CAA store, alert). Its extra attributes
 * are read by code through getExtraPOIAttrsHashMap (see the codes of ExtraPoiAttr).
 */
public class Poi {
	private long id;
	private String name;
	private String address;
	private String description;
	private double lat;
	private double lng;
	private String url;
	private String iconPng;
	private ArrayList<WayPoints> waypoints;
	/**
	 * Private with no getter, so the map method below is the only way to read these attributes.
	 */
	private ArrayList<ExtraPoiAttr> extraPOIAttrs;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getDescription() {
		return description;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getUrl() {
		return url;
	}

	public String getIconPng() {
		return iconPng;
	}

	public ArrayList<WayPoints> getWaypoints() {
		return waypoints;
	}

	/**
	 * The extra attributes keyed by their code as a string; empty when there are none.
	 */
	public HashMap<String, String> getExtraPOIAttrsHashMap() {
		// A new map is built on each call, so changes to it never reach this Poi, and repeated
		// calls repeat the work.
		HashMap<String, String> extraPOIAttrsHashMap = new HashMap<String, String>();
		if (extraPOIAttrs != null) {
			for (ExtraPoiAttr extraPoiAttr : extraPOIAttrs) {
				// Codes become strings, so a lookup uses "3", not 3. A code listed twice keeps its
				// later value, because put overwrites.
				extraPOIAttrsHashMap.put(String.valueOf(extraPoiAttr.getCode()), extraPoiAttr.getValue());
			}
		}
		return extraPOIAttrsHashMap;
	}

	/**
	 * The name, as the lists of venues, car pool lots and stores show a POI.
	 */
	public String toString() {
		// Returns the name as is, so a POI without a name prints as null.
		return name;
	}
}
