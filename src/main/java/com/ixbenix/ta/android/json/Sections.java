/*
 * Holds a section name and its Stations array; the setter keeps the given array itself, not a
 * copy.
 */
package com.ixbenix.ta.android.json;

public class Sections 
{

	private String name;
	private Stations[] stations;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setStations(Stations[] stations) {
		this.stations = stations;
	}
	public Stations[] getStations() {
		return stations;
	}
	
}
