/*
 * Wraps the json "rate_details" object; periods is null when that key is absent.
 */
package com.ixbenix.ta.android.json;

import java.util.List;

/**
 * The rates of a carpark, by period.
 */
public class Rate_details {
	private List<Periods> periods;

	public List<Periods> getPeriods() {
		return periods;
	}
}
