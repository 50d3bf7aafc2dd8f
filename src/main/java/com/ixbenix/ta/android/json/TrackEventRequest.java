/*
 * Carries a route id, app version and list of UI_Events; its fields have package access and stay
 * null until set.
 */
package com.ixbenix.ta.android.json;

import java.util.ArrayList;

public class TrackEventRequest 
{
	String route_id;
	String app_version;
	/**
	 * The setter keeps the caller's list itself, so later changes to that list show here.
	 */
	ArrayList<UI_Events> ui_events;
	
	public String getRoute_id() {
		return route_id;
	}
	public void setRoute_id(String route_id) {
		this.route_id = route_id;
	}
	public String getApp_version() {
		return app_version;
	}
	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}
	public ArrayList<UI_Events> getUi_events() {
		return ui_events;
	}
	public void setUi_events(ArrayList<UI_Events> ui_events) {
		this.ui_events = ui_events;
	}
	
	
	
}
