/*
 * Holds the list of Carparks for a parking lookup; it is null until setCarparks runs.
 */
package com.ixbenix.ta.android.json;

import java.util.ArrayList;

public class GetParkingInfoResponse {
	private ArrayList<Carparks> carparks;

	public GetParkingInfoResponse() {
	}

	public ArrayList<Carparks> getCarparks() {
		return carparks;
	}

	public void setCarparks(ArrayList<Carparks> carparks) {
		this.carparks = carparks;
	}
}
