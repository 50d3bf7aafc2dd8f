/*
 * Serves both as the body sent to create, update or delete a monitoring notification (nested under
 * "notification" by ServerDelegate) and as the element type of the list read back. Gson reads and
 * writes the fields by name, so renaming a field changes the json key. Each weekday is its own
 * boolean, and the start time stays text.
 */
package com.ixbenix.ta.android.json;

import java.io.Serializable;

/**
 * An advance-monitoring notification: which saved route is checked, on which days, at what time.
 */
public class NotificationData implements Serializable {
	private boolean active;
	private String name;
	private String deviceId;
	private String routeName;
	private String profileId;
	/**
	 * Gson uses the field name, so the json key is "isFavourite"; the accessors are named
	 * isIsFavourite and setIsFavourite to match.
	 */
	private boolean isFavourite;
	/**
	 * Kept as received text; nothing here checks its format.
	 */
	private String startTime;
	private String appVersion;
	/**
	 * Seven separate flags, one json boolean per day; a day missing from the json reads as false.
	 */
	private boolean monday;
	private boolean tuesday;
	private boolean wednesday;
	private boolean thursday;
	private boolean friday;
	private boolean saturday;
	private boolean sunday;

	/**
	 * Gson goes through fields, not accessors, so this getter's name has no effect on the json.
	 */
	public boolean getActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public boolean isIsFavourite() {
		return isFavourite;
	}

	public void setIsFavourite(boolean isFavourite) {
		this.isFavourite = isFavourite;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public boolean getMonday() {
		return monday;
	}

	public void setMonday(boolean monday) {
		this.monday = monday;
	}

	public boolean getTuesday() {
		return tuesday;
	}

	public void setTuesday(boolean tuesday) {
		this.tuesday = tuesday;
	}

	public boolean getWednesday() {
		return wednesday;
	}

	public void setWednesday(boolean wednesday) {
		this.wednesday = wednesday;
	}

	public boolean getThursday() {
		return thursday;
	}

	public void setThursday(boolean thursday) {
		this.thursday = thursday;
	}

	public boolean getFriday() {
		return friday;
	}

	public void setFriday(boolean friday) {
		this.friday = friday;
	}

	public boolean getSaturday() {
		return saturday;
	}

	public void setSaturday(boolean saturday) {
		this.saturday = saturday;
	}

	public boolean getSunday() {
		return sunday;
	}

	public void setSunday(boolean sunday) {
		this.sunday = sunday;
	}

	/**
	 * Gives, for example, "Commute (Home, 42) at 07:30, inactive". Null fields print as "null",
	 * and an active notification adds nothing after the time.
	 */
	public String toString() {
		return name + " (" + routeName + ", " + profileId + ") at " + startTime + (active ? "" : ", inactive");
	}
}
