/*
 * Gson target of getPlaceSearchResponse; places is null when the reply has no "places" key.
 */
package com.ixbenix.ta.android.json;

import java.util.ArrayList;

/**
 * The places found near a position.
 */
public class ResponsePlaceSearch {
	private ArrayList<Poi> places;

	public ArrayList<Poi> getPlaces() {
		return places;
	}
}
