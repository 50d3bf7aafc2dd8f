/*
 * Describes one POI type: its integer code, name, icon png, list of Poi objects and list of
 * ExtraPoiAttr entries. getExtraPOITypeAttrsHashMap copies that list into a string map held in a
 * field, so the list must be set before the map is read.
 */
package com.ixbenix.ta.android.json;

import java.util.ArrayList;
import java.util.HashMap;

public class PoiType {

	/**
	 * Public type-code constants; nothing in this class compares code against them.
	 */
	public static final int TYPE_ALERT = 0x001;
	public static final int TYPE_VENUE = 0x2711;
	public static final int TYPE_TRANSIT_HUB = 0x2712;
	public static final int TYPE_ROAD_CLOSURE = 0x4E21;
	public static final int TYPE_CAR_POOL = 0xC351;
	public static final int TYPE_CAA_STORES = 0xEA61;

	private int code;
	private String name;
	private String iconPng;
	private ArrayList<Poi> pois;
	private ArrayList<ExtraPoiAttr> extraPOITypeAttrs;
	/**
	 * Starts empty and keeps earlier entries across calls, so replacing extraPOITypeAttrs with a
	 * shorter list leaves codes from the old list in the map.
	 */
	private HashMap<String, String> extraPOITypeAttrsHashMap = new HashMap<String, String>();

	
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconPng() {
		return iconPng;
	}

	public void setIconPng(String iconPng) {
		this.iconPng = iconPng;
	}

	public ArrayList<Poi> getPois() {
		return pois;
	}

	public void setPois(ArrayList<Poi> pois) {
		this.pois = pois;
	}

	public ArrayList<ExtraPoiAttr> getExtraPOITypeAttrs() {
		return extraPOITypeAttrs;
	}

	public void setExtraPOITypeAttrs(
			ArrayList<ExtraPoiAttr> extraPOITypeAttrs) {
		this.extraPOITypeAttrs = extraPOITypeAttrs;
	}

	/**
	 * Fills the map from extraPOITypeAttrs on every call, keyed by the code as a string. A
	 * repeated code keeps the last value; entries already in the map stay. Throws
	 * NullPointerException if the list is null.
	 */
	public HashMap<String, String> getExtraPOITypeAttrsHashMap() {
		for (ExtraPoiAttr extraPoiTypeAttr : extraPOITypeAttrs) {
			this.extraPOITypeAttrsHashMap.put(
					String.valueOf(extraPoiTypeAttr.getCode()),
					String.valueOf(extraPoiTypeAttr.getValue()));
		}

		return extraPOITypeAttrsHashMap;
	}

	/**
	 * Swaps in the caller's map; the next getExtraPOITypeAttrsHashMap call adds the list's entries
	 * into that map.
	 */
	public void setExtraPOITypeAttrsHashMap(
			HashMap<String, String> extraPOITypeAttrsHashMap) {
		this.extraPOITypeAttrsHashMap = extraPOITypeAttrsHashMap;
	}



}
