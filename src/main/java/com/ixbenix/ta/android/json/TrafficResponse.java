/*
 * Models a traffic response made of an Alerts group with header, list and footer audio, points of
 * interest, incidents, travel time, a header message and colour, an optional Error and polylines.
 * Alerts lazily derives an ID array, a street array and an ID-keyed Hashtable from alert_list and
 * caches each in a field, so the first call builds each one and later calls reuse it. Alert, Text
 * and MP3 implement Serializable, though TrafficResponse itself does not. The header colour is
 * kept both as the given string and as an int parsed from it.
 */
package com.ixbenix.ta.android.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public class TrafficResponse
{

	//Alerts
	private Alerts alerts;
	
	//One-Offs
	private Poi[] pois;
	private Incidents[] incidents;
	private int travelTimeMins;
	private String headerMessage;
	private String headerColor;
	private int headerColorInt;
	
	//Errors
	private Error error; 

	//Polylines
	private ArrayList<Polylines> polylines ;
	
	public ArrayList<Polylines> getPolylines() {
		return polylines;
	}	
	public void setPolylines(ArrayList<Polylines> polylines) {
		this.polylines = polylines;
	}
	
	public static class Alerts
	{
		private MP3[] header_mp3;
		private Alert[] alert_list;
		private MP3[] footer_mp3;
		/**
		 * These three caches start null and are filled on first use by the getters below.
		 * setAlert_list does not clear them, so they keep reflecting the array that was present at
		 * that first call.
		 */
		String[] idList = null;
		String[] currentStreetList = null;
		Hashtable<String,Alert> alertsHash ;
		
		public MP3[] getHeader_mp3() {
			return header_mp3;
		}
	
		public void setHeader_mp3(MP3[] header_mp3) {
			this.header_mp3 = header_mp3;
		}
	
		public Alert[] getAlert_list() {
			return alert_list;
		}
	
		public void setAlert_list(Alert[] alert_list) {
			this.alert_list = alert_list;
		}
	
		public MP3[] getFooter_mp3() {
			return footer_mp3;
		}
	
		public void setFooter_mp3(MP3[] footer_mp3) {
			this.footer_mp3 = footer_mp3;
		}
	
		public String[] getAlertsIDList()	// returns the list of current alert IDs
		{
			// Builds the array only when no cached copy exists; for alerts with ids "a" and "b",
			// it returns {"a", "b"} in alert_list order. An empty alert_list leaves the cache
			// null, so each later call checks again, and a null alert_list throws
			// NullPointerException at the length check.
			if(this.idList == null)
			{
				if(this.alert_list.length <= 0)
				{
					this.idList = null;
				}
				else
				{
					this.idList = new String[this.alert_list.length];
					for(int i = 0; i < this.alert_list.length; i++)
					{
						this.idList[i] = this.alert_list[i].id;
					}
				}
			}
			
			return this.idList;
		}
		
		public String[] getCurrentStreetList()	// returns the list of current streets
		{
			// Uses the same caching as the ID list and copies each alert's currentStreet by
			// position. A null street is copied as null, and a null alert_list throws
			// NullPointerException.
			if(this.currentStreetList == null)
			{
				if(this.alert_list.length <= 0)
				{
					this.currentStreetList = null;
				}
				else
				{
					this.currentStreetList = new String[this.alert_list.length];
					for(int i = 0; i < this.alert_list.length; i++)
					{
						this.currentStreetList[i] = this.alert_list[i].currentStreet;
					}
				}
			}
			
			return this.currentStreetList;
		}
		public Hashtable<String, Alert> getAlertsHash() {
			// Unlike the two arrays above, a null alert_list is allowed and yields an empty table,
			// which is still cached. Hashtable rejects null keys, so an alert with no id throws
			// NullPointerException, and when alerts share an id, only the later one is kept.
			if(alertsHash == null)
			{
				alertsHash = new Hashtable<String,Alert>();
				if(alert_list != null)
				{
					for(Alert alert : alert_list)
					{
						alertsHash.put(alert.getId(), alert);
					}
				}
				
			}
	        return alertsHash;
		}
	}
	
	public static class Error
	{
		private String code;
		private String message;
		private MP3[] alert_mp3s;
		
		public String getCode() {
			return code;
		}
	
		public void setCode(String code) {
			this.code = code;
		}
	
		public String getMessage() {
			return message;
		}
	
		public void setMessage(String message) {
			this.message = message;
		}
	
		public MP3[] getAlert_mp3s() {
			return alert_mp3s;
		}
	
		public void setAlert_mp3s(MP3[] alert_mp3s) {
			this.alert_mp3s = alert_mp3s;
		}
	}
	
	public static class Alert implements Serializable
	{
		private String id;
		private String currentStreet;
		private String bgimage;
		private String bgcolor;
		private String alert_icon;
		private String alert_title;
		private String alert_desc;
		private int alert_dissmissal_time;
		private String sponsor_text;
		private String sponsor_icon;
		private Text[] text;
		private MP3[] body_mp3;
		private String cookie;
		private String alertText;

	    private String identifier;
	    private String privacy;
		
		public String getCookie() 
	    {
			return cookie;
		}
	
		public void setCookie(String cookie) 
	    {
			this.cookie = cookie;
		}
	    
	    public String getId() 
	    {
			return id;
		}
	
		public void setId(String id) 
	    {
			this.id = id;
		}
	    
		public String getBgimage() 
		{
			return bgimage;
		}
	
		public void setBgimage(String bgimage) 
		{
			this.bgimage = bgimage;
		}
	
		public Text[] getText() 
		{
			return text;
		}
	
		public void setText(Text[] text) 
		{
			this.text = text;
		}
	
		public MP3[] getBody_mp3() 
		{
			return body_mp3;
		}
	
		public void setBody_mp3(MP3[] body_mp3) 
		{
			this.body_mp3 = body_mp3;
		}
	
		public String getIdentifier() 
		{
			return identifier;
		}
		
		public void setIdentifier(String identifier) 
		{
			this.identifier = identifier;
		}
		
		public void setCurrentStreet(String currentStreet)
		{
			this.currentStreet = currentStreet;
		}
		public String getCurrentStreet()
		{
			return this.currentStreet;
		}
		public void setAlertText(String alertText)
		{
			this.alertText = alertText;
		}
		public String getAlertText()
		{
			return this.alertText;
		}
		public String getBgcolor() 
		{
			// Swaps every 0x for #, e.g. 0x3366CC becomes #3366CC; a null bgcolor throws
			// NullPointerException.
			return bgcolor.replace("0x", "#");
		}
		public void setBgcolor(String bgcolor) 
		{
			this.bgcolor = bgcolor;
		}
		public String getAlert_icon() 
		{
			return alert_icon;
		}
		public void setAlert_icon(String alert_icon) 
		{
			this.alert_icon = alert_icon;
		}
		public String getAlert_title() 
		{
			return alert_title;
		}
		public void setAlert_title(String alert_title) 
		{
			this.alert_title = alert_title;
		}
		public String getAlert_desc() 
		{
			return alert_desc;
		}
		public void setAlert_desc(String alert_desc) 
		{
			this.alert_desc = alert_desc;
		}
		public int getAlert_dissmissal_time() 
		{
			return alert_dissmissal_time;
		}
		public void setAlert_dissmissal_time(int alert_dissmissal_time) 
		{
			this.alert_dissmissal_time = alert_dissmissal_time;
		}
		public String getSponsor_text() 
		{
			return sponsor_text;
		}
		public void setSponsor_text(String sponsor_text) 
		{
			this.sponsor_text = sponsor_text;
		}
		public String getSponsor_icon() 
		{
			return sponsor_icon;
		}
		public void setSponsor_icon(String sponsor_icon) 
		{
			this.sponsor_icon = sponsor_icon;
		}
		
		@Override
		public String toString()
		{
			// Lists icon, title, description, dismissal time and sponsor text, then one entry per
			// body_mp3, each followed by a comma and a space, so the result ends with a trailing
			// separator. A null body_mp3 array throws NullPointerException in the loop, and id,
			// text and the other fields are left out.
			String alert = "";
			alert = alert + "alert_icon = " + this.alert_icon + ", ";
			alert = alert + "alert_title = " + this.alert_title + ", ";
			alert = alert + "alert_desc = " + this.alert_desc + ", ";
			alert = alert + "alert_dissmissal_time = " + this.alert_dissmissal_time + ", ";
			alert = alert + "sponsor_text = " + this.sponsor_text + ", ";
			
			for(MP3 mp3: this.body_mp3)
			{
				alert = alert + "mp3 = " + mp3.getMp3() + ", ";
			}
			
			return alert;
		}
		
		public String getPrivacy()
		{
			return privacy;
		}
		
		public void setPrivacy(String privacy)
		{
			this.privacy = privacy;
		}
		
	}
	
	public static class Text implements Serializable
	{
		private String line ;

		public String getLine() 
		{
			return line;
		}

		public void setLine(String line) 
		{
			this.line = line;
		}
	}

	public static class MP3 implements Serializable
	{
		private String mp3 ;

		public String getMp3() 
		{
			return mp3;
		}

		public void setMp3(String mp3) 
		{
			this.mp3 = mp3;
		}
	}
	public void setError(Error error) 
	{
		this.error = error;
	}

	public Error getError() 
	{
		return error;
	}

	public void setAlerts(Alerts alerts) 
	{
		this.alerts = alerts;
	}

	public Alerts getAlerts() 
	{
		return alerts;
	}

	public Poi[] getPois() 
	{
		return pois;
	}

	public void setPois(Poi[] pois) 
	{
		this.pois = pois;
	}

	public void setIncidents(Incidents[] incidents)
	{
		this.incidents = incidents;
	}
	
	public Incidents[] getIncidents() {
		return incidents;
	}
	
	public void setTravelTimeMins(int travelTimeMins)
	{
		this.travelTimeMins = travelTimeMins;
	}
	
	public int getTravelTimeMins()
	{
		return this.travelTimeMins;
	}
	
	public String getHeaderMessage() {
		return headerMessage;
	}
	public void setHeaderMessage(String headerMessage) {
		this.headerMessage = headerMessage;
	}
	
	public String getHeaderColor() {
		return headerColor;
	}
	public void setHeaderColor(String headerColor) {
		
		// Drops the first two characters and parses the rest as hex before storing the string,
		// e.g. 0xFF8800 gives 16746496. Because parsing comes first, a bad value leaves both
		// fields unchanged. Null throws NullPointerException, fewer than two characters throw
		// StringIndexOutOfBoundsException, and non-hex text or eight digits above 7FFFFFFF throw
		// NumberFormatException.
		this.headerColorInt = (Integer.parseInt(headerColor.substring(2), 16));
		this.headerColor = headerColor;
	}
	public int getHeaderColorInt()
	{
		return headerColorInt;
	}
	public void setHeaderColorInt(int ic)
	{
		// Sets only the int, so headerColor keeps its earlier string and the two can disagree
		// afterwards.
		this.headerColorInt= ic;
	}
}
