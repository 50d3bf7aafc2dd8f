/*
 * Json shape of a parking lot whose coordinates, rate and capacity all arrive as text, so a caller
 * must parse lat and lng before using them as numbers. Gson matches fields to json keys by name,
 * underscores included, and rate_details holds the per-period rates.
 */
package com.ixbenix.ta.android.json;

import java.util.List;

/**
 * A parking lot of the parking feed, its position given as text.
 */
public class Carparks {
	private String address;
	private String lat;
	private String lng;
	private String rate;
	private String capacity;
	private List<String> payment_methods;
	private Rate_details rate_details;

	public String getAddress() {
		return address;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getRate() {
		return rate;
	}

	public String getCapacity() {
		return capacity;
	}

	public List<String> getPayment_methods() {
		return payment_methods;
	}

	public Rate_details getRate_details() {
		return rate_details;
	}
}
