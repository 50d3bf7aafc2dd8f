/*
 * Reply listing destinations in two separate DestinationProfile lists, user_destinations and
 * community_destinations. Each list is returned as stored and stays null until its setter runs, so
 * callers check for null before iterating.
 */
package com.ixbenix.ta.android.json;

import java.util.ArrayList;

public class GetDestinationProfilesResponse {
	private ArrayList<DestinationProfile> user_destinations;
	private ArrayList<DestinationProfile> community_destinations;

	public GetDestinationProfilesResponse() {
	}
	
	public ArrayList<DestinationProfile> getUser_destinations() {
		return user_destinations;
	}
	
	public void setUser_destinations(ArrayList<DestinationProfile> user_destinations) {
		this.user_destinations = user_destinations;
	}

	public ArrayList<DestinationProfile> getCommunity_destinations() {
		return community_destinations;
	}

	public void setCommunity_destinations(ArrayList<DestinationProfile> community_destinations) {
		this.community_destinations = community_destinations;
	}
}
