/*
 * Holds one route's id, Polyline, length in kilometres, travel time without traffic and a list of
 * Description_Mp3s through plain getters and setters; unlike Routes, it does not implement
 * Serializable.
 */
package com.ixbenix.ta.android.json;

import java.util.ArrayList;

public class Route 
{
private String id;
private Polyline polyline;
private double lengthKM;
/**
 * Whole minutes held as an int, so fractions of a minute cannot be stored.
 */
private int travelTimeMinsNoTraffic;
private ArrayList<Description_Mp3s> description_mp3s;

public ArrayList<Description_Mp3s> getDescription_mp3s() {
	return description_mp3s;
}
public void setDescription_mp3s(ArrayList<Description_Mp3s> description_mp3s) {
	this.description_mp3s = description_mp3s;
}
public String getId() {
	return id;
}
public void setId(String id) {
	this.id = id;
}
public double getLengthKM() {
	return lengthKM;
}
public void setLengthKM(double lengthKM) {
	this.lengthKM = lengthKM;
}
public Polyline getPolyline() {
	return polyline;
}
public void setPolyline(Polyline polyline) {
	this.polyline = polyline;
}
public int getTravelTimeMinsNoTraffic() {
	return travelTimeMinsNoTraffic;
}
public void setTravelTimeMinsNoTraffic(int travelTimeMinsNoTraffic) {
	this.travelTimeMinsNoTraffic = travelTimeMinsNoTraffic;
}

}
