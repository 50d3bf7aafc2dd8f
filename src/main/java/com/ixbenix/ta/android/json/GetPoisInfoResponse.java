/*
 * Reply carrying POI type data with an upToDate flag and a responseVersion number; all three are
 * plain accessors.
 */
package com.ixbenix.ta.android.json;

import java.util.ArrayList;

public class GetPoisInfoResponse {
	
	private boolean upToDate;
	private long responseVersion;
	/**
	 * Null until setPOITypes runs, whatever upToDate holds.
	 */
	private ArrayList<PoiType> POITypes;
	

	public boolean isUpToDate() {
		return upToDate;
	}
	public void setUpToDate(boolean upToDate) {
		this.upToDate = upToDate;
	}
	public long getResponseVersion() {
		return responseVersion;
	}
	public void setResponseVersion(long responseVersion) {
		this.responseVersion = responseVersion;
	}
	public ArrayList<PoiType> getPOITypes() {
		return POITypes;
	}
	public void setPOITypes(ArrayList<PoiType> pOITypes) {
		POITypes = pOITypes;
	}

}
