/*
 * Holds the list of RouteProfile objects from a route-profiles reply; the list is null until
 * setProfiles is called.
 */
package com.ixbenix.ta.android.json;

import java.util.ArrayList;

public class GetRouteProfilesResponse {

	private ArrayList<RouteProfile> profiles;

	public ArrayList<RouteProfile> getProfiles() {
		return profiles;
	}

	public void setProfiles(ArrayList<RouteProfile> profiles) {
		this.profiles = profiles;
	}


	
	
}
