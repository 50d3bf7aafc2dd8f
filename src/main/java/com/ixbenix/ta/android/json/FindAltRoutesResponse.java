/*
 * Reply to an alternative-route search: routes, status MP3 entries, a numeric status code, error
 * and status text, and an adjusted coordinate pair. Every member is a plain accessor, so callers
 * judge success themselves from statusCode, errorCode and errorMessage.
 */
package com.ixbenix.ta.android.json;

public class FindAltRoutesResponse {
	
	/**
	 * Both arrays are stored and returned as the same objects, without a copy, and stay null until
	 * set, so check for null before reading length.
	 */
	private Routes[] routes;
	private StatusMP3s[] statusMP3s;
	private int statusCode;
	private String errorCode;
	private String errorMessage;
	private double adjustedLatitude;
	private double adjustedLongitude;
	private String statusMessage;
	
	
	public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public Routes[] getRoutes() {
		return routes;
	}
	public void setRoutes(Routes[] routes) {
		this.routes = routes;
	}
	public int getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public StatusMP3s[] getStatusMP3s() {
		return statusMP3s;
	}

	public void setStatusMP3s(StatusMP3s[] statusMP3s) {
		this.statusMP3s = statusMP3s;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setAdjustedLatitude(double adjustedLatitude) {
		this.adjustedLatitude = adjustedLatitude;
	}

	public double getAdjustedLatitude() {
		return adjustedLatitude;
	}

	public void setAdjustedLongitude(double adjustedLongitude) {
		this.adjustedLongitude = adjustedLongitude;
	}

	public double getAdjustedLongitude() {
		return adjustedLongitude;
	}
}
