/*
 * Gson target for the incidents reply. The list is null when the "incidents" key is missing.
 */
package com.ixbenix.ta.android.json;

import java.util.ArrayList;

public class IncidentsResponse {
	private ArrayList<Incidents> incidents;

	public ArrayList<Incidents> getIncidents() {
		return incidents;
	}
}
