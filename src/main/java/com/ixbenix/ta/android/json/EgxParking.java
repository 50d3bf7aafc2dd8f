/*
 * Json shape of one carpark in the "egx_parkings" array of the parking reply, which
 * getParkingInfoResponse caches. Unlike Carparks, capacity, height and coordinates are numbers
 * here. A key missing from the json leaves its default: 0 for numbers, null for text and lists.
 * Java serialization of an instance also writes both lists, so the List objects it holds must be
 * serializable too.
 */
package com.ixbenix.ta.android.json;

import java.io.Serializable;
import java.util.List;

/**
 * A carpark along the Eglinton line, listed and shown on the map.
 */
public class EgxParking implements Serializable {
	private long id;
	private String address;
	private String rate;
	private String type;
	private int capacity;
	private double height;
	private List<String> paymentOptions;
	private List<String> paymentMethods;
	private double latitude;
	private double longitude;
	private String url;

	public long getId() {
		return id;
	}

	public String getAddress() {
		return address;
	}

	public String getRate() {
		return rate;
	}

	public String getType() {
		return type;
	}

	public int getCapacity() {
		return capacity;
	}

	public double getHeight() {
		return height;
	}

	public List<String> getPaymentOptions() {
		return paymentOptions;
	}

	public List<String> getPaymentMethods() {
		return paymentMethods;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getUrl() {
		return url;
	}
}
