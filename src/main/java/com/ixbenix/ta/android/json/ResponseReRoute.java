/*
 * The reply of findReRoute, parsed whole by Gson. The route and the error text arrive as given,
 * and setRoute lets a caller put a different route in afterwards.
 */
package com.ixbenix.ta.android.json;

import java.util.List;

/**
 * The answer to a reroute request (RequestReRoute): the new route, or an error message.
 */
public class ResponseReRoute {
	private Route route;
	private String errorMessage;
	/**
	 * Parsed from the "statusMP3s" key by field name; it is null when the key is absent.
	 */
	private List<StatusMP3s> statusMP3s;

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public List<StatusMP3s> getStatusMP3s() {
		return statusMP3s;
	}
}
