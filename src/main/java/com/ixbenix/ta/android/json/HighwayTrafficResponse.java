/*
 * Holds a list of Polylines for highway traffic; the list stays null until setPolylines is called.
 */
package com.ixbenix.ta.android.json;

import java.util.ArrayList;

public class HighwayTrafficResponse {

	private ArrayList<Polylines> polylines;

	public ArrayList<Polylines> getPolylines() {
		return polylines;
	}

	public void setPolylines(ArrayList<Polylines> polylines) {
		this.polylines = polylines;
	}
	
	
}
