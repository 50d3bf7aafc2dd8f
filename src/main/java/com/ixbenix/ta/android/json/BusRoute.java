/*
 * The shape of one entry of the "routes" array in the bus reply; only its title is kept.
 */
package com.ixbenix.ta.android.json;

public class BusRoute {
	private String title;

	public String getTitle() {
		return title;
	}
}
