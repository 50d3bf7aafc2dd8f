/*
 * A titled group of rate texts inside Rate_details, turned into one display line by toString.
 */
package com.ixbenix.ta.android.json;

import java.util.List;

/**
 * One period of a carpark's rates: its title (e.g. "Weekdays") and the rates that apply then.
 */
public class Periods {
	private String title;
	private List<String> rates;

	/**
	 * The title and its rates, e.g. "Weekdays: $2.00 per half hour, $12.00 max".
	 */
	public String toString() {
		// A missing title gives an empty start, so a period with no title and the rates ["$5"]
		// prints as ": $5". With no rates, the colon is left out.
		StringBuilder text = new StringBuilder(title == null ? "" : title);
		if (rates != null && !rates.isEmpty()) {
			text.append(": ");
			for (int i = 0; i < rates.size(); i++) {
				text.append(i == 0 ? "" : ", ").append(rates.get(i));
			}
		}
		return text.toString();
	}
}
