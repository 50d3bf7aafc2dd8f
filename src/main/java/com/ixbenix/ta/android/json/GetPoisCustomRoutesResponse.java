package com.ixbenix.ta.android.json;

import java.util.ArrayList;

/**
 * The list is null when absent from the response.
 */
public class GetPoisCustomRoutesResponse {
	private ArrayList<PoiCustomRoute> poiCustomRoutes;

	public ArrayList<PoiCustomRoute> getPoiCustomRoutes() {
		return poiCustomRoutes;
	}

	public void setPoiCustomRoutes(ArrayList<PoiCustomRoute> poiCustomRoutes) {
		this.poiCustomRoutes = poiCustomRoutes;
	}

}
