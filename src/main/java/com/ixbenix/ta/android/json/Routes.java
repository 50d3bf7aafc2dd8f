/*
 * Holds one route option: travel times with and without traffic, length in kilometres, an
 * annotation GeoPoint, alert and avoid-reason text, incidents, polylines, sorted points, audio
 * clip lists, and per-leg instructions with lengths. It implements Serializable so a whole Routes
 * object, with the lists it holds, can be written out and read back. The only computed value is
 * the length in miles, which is derived from lengthKM.
 */
package com.ixbenix.ta.android.json;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * removing fields makes earlier serialized copies unreadable.
 */
public class Routes implements Serializable
{
	/**
	 * travelTimeMins and travelTimeMinsNoTraffic are set independently, and nothing here requires
	 * one to be no smaller than the other.
	 */
	private int travelTimeMins;
	private int travelTimeMinsNoTraffic;
	private String id;
	private double lengthKM;
	private GeoPoint annotationGeoPoint;
	private String alerts;
	private String avoidReason;
	/**
	 * Incidents, Polylines, Point, Description_Mp3s and GeoPoint are reached through
	 * this object when it is serialized, so each must support serialization too.
	 */
	private Incidents[] incidents;
	private ArrayList<Polylines> polylines ;
	private ArrayList<Point> sortedPoints ;
	private ArrayList<Description_Mp3s> description_mp3s ;
	private ArrayList<Time_Saving_Mp3s> time_saving_mp3s;
	private int routeType;
	
	/**
	 * Instructions and their leg lengths are separate lists, and the code does not check that they
	 * have the same size.
	 */
	private ArrayList<String> legsInstructions ;
	private ArrayList<Double> legsLengthsKM;
	
	public String getAlerts() {
		return alerts;
	}
	public void setAlerts(String alerts) {
		this.alerts = alerts;
	}
	public GeoPoint getAnnotationGeoPoint() {
		return annotationGeoPoint;
	}
	public void setAnnotationGeoPoint(GeoPoint annotationGeoPoint) {
		this.annotationGeoPoint = annotationGeoPoint;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Incidents[] getIncidents() {
		return incidents;
	}
	public void setIncidents(Incidents[] incidents) {
		this.incidents = incidents;
	}
	public double getLengthKM() {
		return lengthKM;
	}
	public void setLengthKM(double lengthKM) {
		this.lengthKM = lengthKM;
	}
	/**
	 * Converts on each call from the stored kilometres, e.g. 10 km gives 10 × 0.621371 = 6.21371
	 * miles; there is no miles field to set.
	 */
	public double getLengthMI() {
		return this.lengthKM*.621371;
	}
	public int getTravelTimeMins() {
		return travelTimeMins;
	}
	public void setTravelTimeMins(int travelTimeMins) {
		this.travelTimeMins = travelTimeMins;
	}
	
	public void setTravelTimeMinsNoTraffic(int travelTimeMins) {
		this.travelTimeMinsNoTraffic = travelTimeMins;
	}
	public int getTravelTimeMinsNoTraffic() {
		return travelTimeMinsNoTraffic;
	}
	
	public void setAvoidReason(String avoidReason){
		this.avoidReason = avoidReason;
	}
	public String getAvoidReason(){
		return this.avoidReason;
	}
	public ArrayList<Polylines> getPolylines() {
			return polylines;
	}
	public void setPolylines(ArrayList<Polylines> polylines) {
		this.polylines = polylines;
	}
	public ArrayList<Point> getSortedPoints() {
		return sortedPoints;
	}
	public void setSortedPoints(ArrayList<Point> sortedPoints) {
		this.sortedPoints = sortedPoints;
	}
	public ArrayList<Description_Mp3s> getDescription_mp3s() {
		return description_mp3s;
	}
	public void setDescription_mp3s(ArrayList<Description_Mp3s> description_mp3s) {
		this.description_mp3s = description_mp3s;
	}
	public ArrayList<Time_Saving_Mp3s> getTime_saving_mp3s() {
		return time_saving_mp3s;
	}
	public void setTime_saving_mp3s(ArrayList<Time_Saving_Mp3s> time_saving_mp3s) {
		this.time_saving_mp3s = time_saving_mp3s;
	}
	
	public int getRouteType() {
		return routeType;
	}
	public void setRouteType(int routeType) {
		this.routeType = routeType;
	}
	
	public ArrayList<String> getLegsInstructions() {
		return legsInstructions;
	}
	public void setLegsInstructions(ArrayList<String> legsInstructions) {
		this.legsInstructions = legsInstructions;
	}
	public ArrayList<Double> getLegsLengthsKM() {
		return legsLengthsKM;
	}
	public void setLegsLengthsKM(ArrayList<Double> legsLengths) {
		this.legsLengthsKM = legsLengths;
	}
}
