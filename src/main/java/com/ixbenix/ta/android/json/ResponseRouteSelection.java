/*
 * Holds the result of a route lookup between an origin and a destination. It stores candidate
 * addresses with distances for each end, the matched address and GeoPoint for each end, an error
 * code and message, the Routes found and a traffic flag. It only stores values through getters and
 * setters and runs no logic of its own, so the code that fills it decides which fields are set.
 */
package com.ixbenix.ta.android.json;

import java.util.ArrayList;

public class ResponseRouteSelection 
{
	/**
	 * Candidate addresses and their distances are kept in separate lists for each end. Nothing
	 * here ties a list to its partner or checks that their lengths agree, so any pairing by index
	 * depends only on the code that fills them.
	 */
	private ArrayList<String> candidateDestinationAddresses;
	private ArrayList<Double> candidateDestinationDistances;
	private ArrayList<String> candidateOriginAddresses;
	private ArrayList<Double> candidateOriginDistances;
	/**
	 * errorMessage and errorCode are plain strings with no link between them, and both stay null
	 * until set.
	 */
	private String errorMessage;
	private String matchedDestinationAddress;
	private GeoPoint matchedDestinationPoint; 
	private String matchedOriginAddress;
	private GeoPoint matchedOriginPoint;
	private String errorCode;
	private ArrayList<Routes> routes;
	/**
	 * A primitive boolean, so it reads false until set, while every object field above reads null
	 * until set.
	 */
	private boolean trafficLoaded;
	
	public ArrayList<String> getCandidateDestinationAddresses() {
		return candidateDestinationAddresses;
	}
	/**
	 * Like the other list setters, this stores the caller's list itself rather than a copy, so
	 * later changes to that list show through the getter.
	 */
	public void setCandidateDestinationAddresses(
			ArrayList<String> candidateDestinationAddresses) {
		this.candidateDestinationAddresses = candidateDestinationAddresses;
	}
	public ArrayList<Double> getCandidateDestinationDistances() {
		return candidateDestinationDistances;
	}
	public void setCandidateDestinationDistances(
			ArrayList<Double> candidateDestinationDistances) {
		this.candidateDestinationDistances = candidateDestinationDistances;
	}
	public ArrayList<String> getCandidateOriginAddresses() {
		return candidateOriginAddresses;
	}
	public void setCandidateOriginAddresses(ArrayList<String> candidateOriginAddresses) {
		this.candidateOriginAddresses = candidateOriginAddresses;
	}
	public ArrayList<Double> getCandidateOriginDistances() {
		return candidateOriginDistances;
	}
	public void setCandidateOriginDistances(ArrayList<Double> candidateOriginDistances) {
		this.candidateOriginDistances = candidateOriginDistances;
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
	public GeoPoint getMatchedDestinationPoint() {
		return matchedDestinationPoint;
	}
	public void setMatchedDestinationPoint(
			GeoPoint matchedDestinationPoint) {
		this.matchedDestinationPoint = matchedDestinationPoint;
	}
	public String getMatchedOriginAddress() {
		return matchedOriginAddress;
	}
	public void setMatchedOriginAddress(String matchedOriginAddress) {
		this.matchedOriginAddress = matchedOriginAddress;
	}
	public GeoPoint getMatchedOriginPoint() {
		return matchedOriginPoint;
	}
	public void setMatchedOriginPoint(GeoPoint matchedOriginPoint) {
		this.matchedOriginPoint = matchedOriginPoint;
	}
	public ArrayList<Routes> getRoutes() {
		return routes;
	}
	public void setRoutes(ArrayList<Routes> routes) {
		this.routes = routes;
	}
	public boolean isTrafficLoaded() {
		return trafficLoaded;
	}
	public void setTrafficLoaded(boolean trafficLoaded) {
		this.trafficLoaded = trafficLoaded;
	}
	
	
}
