/*
 * Holds a list of CustomRoute entries, returned as the same list object that was set, or null if
 * it was never set.
 */
package com.ixbenix.ta.android.json;

import java.util.ArrayList;

public class GetPoisCustomRoutesResponse {
	private ArrayList<CustomRoute> poiCustomRoutes;

	public ArrayList<CustomRoute> getPoiCustomRoutes() {
		return poiCustomRoutes;
	}

	public void setPoiCustomRoutes(ArrayList<CustomRoute> poiCustomRoutes) {
		this.poiCustomRoutes = poiCustomRoutes;
	}

}
