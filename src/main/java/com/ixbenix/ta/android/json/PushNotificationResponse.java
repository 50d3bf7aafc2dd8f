/*
 * Holds a push notification's fields: timeout, message, short message, profile id, travel time and
 * route name as strings, plus a favourite flag.
 */
package com.ixbenix.ta.android.json;

public class PushNotificationResponse {

	/**
	 * Timeout, profile id and travel time are strings here, so any numeric use needs parsing.
	 */
	private String timeout;						
	private String message;
	private String profileId;
	private String travelTime;
	private String shortMessage;
	private String routeName;
	/**
	 * Primitive boolean, so an unset value reads as false; its accessors are named getIsFavourite
	 * and setIsFavourite.
	 */
	private boolean isFavourite;


	public String getTimeout() {
		return timeout;
	}

	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setShortMessage(String string) {
		this.shortMessage = string;

	}
	
	public String getShortMessage() {
		return shortMessage;

	}

	public void setProfileId(String profileId) {
		this.profileId=profileId;
		
	}
	
	public String getProfileId() {
		return profileId;
		
	}

	public void setTravelTime(String travelTime) {
		this.travelTime=travelTime;
		
	}
	
	public String getTravelTime() {
		return travelTime;
		
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
		
	}
	public String getRouteName() {
		return routeName;
		
	}

	public void setIsFavourite(boolean isFavourite) {
		this.isFavourite = isFavourite;
		
	}
	
	public boolean getIsFavourite() {
		return isFavourite;
		
	}



}
