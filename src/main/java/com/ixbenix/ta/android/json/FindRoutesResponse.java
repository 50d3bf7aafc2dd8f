/*
 * Reply to a route search, holding the found routes and candidate origin and destination addresses
 * with distance arrays. It also keeps the matched address text and GeoPoint for each end, a
 * traffic flag and error fields. Each member stores or returns the given object as is, so a caller
 * that changes a returned array also changes what this object holds.
 */
package com.ixbenix.ta.android.json;

public class FindRoutesResponse {
	
	private Routes[] routes;
	/**
	 * Addresses and distances are kept as separate arrays for each end. Nothing here checks that
	 * an address array and its distance array have the same length, so check both lengths before
	 * pairing them by index.
	 */
	private String[] candidateDestinationAddresses;
	private String[] candidateOriginAddresses;
	private double[] candidateDestinationDistances;
	private double[] candidateOriginDistances;
	private String errorCode;
	private String errorMessage;
	private String matchedDestinationAddress;
	private String matchedOriginAddress;
    /**
     * Defaults to false; its getter is named getTrafficLoaded rather than isTrafficLoaded.
     */
    private boolean trafficLoaded;
	/**
	 * The matched points are set apart from the matched address strings, and each stays null until
	 * its own setter runs.
	 */
	private GeoPoint matchedDestinationPoint;
    private GeoPoint matchedOriginPoint;

	public String[] getCandidateDestinationAddresses() {
		return candidateDestinationAddresses;
	}
	public void setCandidateDestinationAddresses(
			String[] candidateDestinationAddresses) {
		this.candidateDestinationAddresses = candidateDestinationAddresses;
	}

	public void setCandidateDestinationDistances(double[] candidateDestinationDistances) {
		this.candidateDestinationDistances = candidateDestinationDistances;
	}

	public double[] getCandidateDestinationDistances() {
		return this.candidateDestinationDistances;
	}

	public String[] getCandidateOriginAddresses() {
		return candidateOriginAddresses;
	}
	public void setCandidateOriginAddresses(String[] candidateOriginAddresses) {
		this.candidateOriginAddresses = candidateOriginAddresses;
	}

	public void setCandidateOriginDistances(double[] candidateOriginDistances) {
		this.candidateOriginDistances = candidateOriginDistances;
	}

	public double[] getCandidateOriginDistances() {
		return this.candidateOriginDistances;
	}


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
	public String getMatchedDestinationAddress() {
		return matchedDestinationAddress;
	}
	public void setMatchedDestinationAddress(String matchedDestinationAddress) {
		this.matchedDestinationAddress = matchedDestinationAddress;
	}
	public String getMatchedOriginAddress() {
		return matchedOriginAddress;
	}
	public void setMatchedOriginAddress(String matchedOriginAddress) {
		this.matchedOriginAddress = matchedOriginAddress;
	}
	public Routes[] getRoutes() {
		return routes;
	}
	public void setRoutes(Routes[] routes) {
		this.routes = routes;
	}
	public boolean getTrafficLoaded() {
		return trafficLoaded;
	}
	public void setTrafficLoaded(boolean flag) {
		trafficLoaded = flag;
	}

	public void setMatchedDestinationPoint(GeoPoint matchedDestinationPoint) {
		this.matchedDestinationPoint = matchedDestinationPoint;
	}

	public GeoPoint getMatchedDestinationPoint() {
		return matchedDestinationPoint;
	}

	public void setMatchedOriginPoint(GeoPoint matchedOriginPoint) {
		this.matchedOriginPoint = matchedOriginPoint;
	}

	public GeoPoint getMatchedOriginPoint() {
		return matchedOriginPoint;
	}
}
