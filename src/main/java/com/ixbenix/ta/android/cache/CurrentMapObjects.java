/*
 * Holds one app-wide set of references to the markers and polylines currently placed on the map,
 * plus the identifiers of the bus route and bus being shown, so that different screens can reach,
 * replace or remove the same map objects. getInstance creates the single instance on its first
 * call. Right after construction every list field is empty and non-null, while the single-marker
 * and string fields stay null until something sets them. Getters return the stored list itself
 * rather than a copy, so adding to or clearing a returned list changes the shared state at once.
 * Setters swap in the caller's list by reference.
 */
package com.ixbenix.ta.android.cache;

import com.androidmapsextensions.Marker;
import com.androidmapsextensions.Polyline;
import com.ixbenix.ta.android.json.SchoolZoneAlert;

import java.util.ArrayList;

/**
 * Google map related objects
 * it is a singleton
 */
public class CurrentMapObjects {
    /**
     * Endpoint markers with no default: they are null until setStartMarker or setEndMarker runs,
     * so readers must check for null before using them.
     */
    private Marker startMarker, endMarker;
    /**
     * Null until setMyLocationMarker is called; nothing here creates it.
     */
    private Marker myLocationMarker;
	/**
	 * These four lists are created at their declaration and the rest in the constructor, so every
	 * list starts empty and non-null unless a setter later stores null.
	 */
	private ArrayList<Polyline> trafficPolylines = new ArrayList<>();
    private ArrayList<Polyline> highwayTrafficPolylines = new ArrayList<>();
    private ArrayList<Polyline> routeSelectionPolylines = new ArrayList<>();
    private ArrayList<Marker> incidentMarkers = new ArrayList<>();
    /**
     * All three lists declared on this line are given empty lists by the constructor.
     */
    private ArrayList<Marker> wayPointMarkers, amaCameraMarkers, carPoolMarkers;
    private ArrayList<Marker> venueMarkers;
    private ArrayList<Marker> venueParkingMarkers;
    private ArrayList<Marker> parkingMarkers;
    private ArrayList<Marker> transitHubMarkers;
    /**
     * Stored independently of endMarker; setting one never changes the other.
     */
    private Marker actualEndMarker;
    private ArrayList<Marker> transitDetailMarkers;
    /**
     * The only list here that holds alert data objects rather than map markers or polylines.
     */
    private ArrayList<SchoolZoneAlert> schoolZoneAlerts;
    private ArrayList<Marker> egxParkingMarkers;
    private ArrayList<Marker> nextDayClosureMarkers;
    private ArrayList<Marker> busStopsMarkers;
    private ArrayList<Marker> sideWalkInfoMarkers;
    /**
     * Two separate lists with separate setters; nothing in this class moves markers from one list
     * to the other.
     */
    private ArrayList<Marker> realTimeBusMarkers, oldRealTimeBusMarkers;
    /**
     * Plain strings with no default, so each is null until its setter runs.
     */
    private String currentBusRoute, currentBusRouteTitle;
    private String currentBusId;
    private ArrayList<Marker> CAAStoreMarkers;

    /**
     * Built lazily by getInstance and replaceable through setInstance.
     */
    private static CurrentMapObjects instance;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private CurrentMapObjects(){
        // Going through the setter has the same effect as a direct assignment, because the setter
        // only stores the reference.
        setAmaCameraMarkers(new ArrayList<Marker>());
        wayPointMarkers = new ArrayList<>();
        carPoolMarkers = new ArrayList<>();
        venueMarkers = new ArrayList<>();
        venueParkingMarkers = new ArrayList<>();
        parkingMarkers = new ArrayList<>();
        transitHubMarkers = new ArrayList<>();
        transitDetailMarkers = new ArrayList<>();
        schoolZoneAlerts = new ArrayList<>();
        egxParkingMarkers = new ArrayList<>();
        nextDayClosureMarkers = new ArrayList<>();
        busStopsMarkers = new ArrayList<>();
        sideWalkInfoMarkers = new ArrayList<>();
        realTimeBusMarkers = new ArrayList<>();
        oldRealTimeBusMarkers = new ArrayList<>();
        CAAStoreMarkers = new ArrayList<>();
    }
    /**
     * Example: the first call builds and stores the instance, and every later call returns that
     * same object. After setInstance(null), the next call builds a fresh instance with empty
     * lists, and the references the old instance held are no longer reachable from here.
     */
    public static CurrentMapObjects getInstance(){
        if(instance == null){
            instance = new CurrentMapObjects();
        }
        return instance;
    }

	/**
	 * Returns the live list; a caller that clears it also clears what every other caller sees.
	 */
	public ArrayList<Polyline> getTrafficPolylines() {
		return trafficPolylines;
	}
	/**
	 * Stores the argument by reference; passing null makes later getTrafficPolylines calls return
	 * null.
	 */
	public void setTrafficPolylines(ArrayList<Polyline> trafficPolylines) {
		this.trafficPolylines = trafficPolylines;
	}

    public ArrayList<Polyline> getHighwayTrafficPolylines() {
        return highwayTrafficPolylines;
    }
    public void setHighwayTrafficPolylines(ArrayList<Polyline> highwayTrafficPolylines) {
        this.highwayTrafficPolylines = highwayTrafficPolylines;
    }

    public ArrayList<Polyline> getRouteSelectionPolylines() {
        return routeSelectionPolylines;
    }
    public void setRouteSelectionPolylines(ArrayList<Polyline> routeSelectionPolylines) {
        this.routeSelectionPolylines = routeSelectionPolylines;
    }

    public Marker getStartMarker() {
        return startMarker;
    }

    public void setStartMarker(Marker startMarker) {
        this.startMarker = startMarker;
    }

    public Marker getEndMarker() {
        return endMarker;
    }

    public void setEndMarker(Marker endMarker) {
        this.endMarker = endMarker;
    }

    public Marker getMyLocationMarker() {
        return myLocationMarker;
    }
    public void setMyLocationMarker(Marker myLocationMarker) {
        this.myLocationMarker = myLocationMarker;
    }

    /**
     * Unlike most marker lists, this one is created at its declaration rather than in the
     * constructor; both give an empty list at start.
     */
    public ArrayList<Marker> getIncidentMarkers() {
        return incidentMarkers;
    }
    public void setIncidentMarkers(ArrayList<Marker> incidentMarkers) {
        this.incidentMarkers = incidentMarkers;
    }
    public ArrayList<Marker> getWayPointMarkers() {
        return wayPointMarkers;
    }
    public void setWayPointMarkers(ArrayList<Marker> wayPointMarkers) {
        this.wayPointMarkers = wayPointMarkers;
    }
    public ArrayList<Marker> getAmaCameraMarkers() {
        return amaCameraMarkers;
    }
    public void setAmaCameraMarkers(ArrayList<Marker> amaCameraMarkers) {
        this.amaCameraMarkers = amaCameraMarkers;
    }

    public ArrayList<Marker> getVenueMarkers() {
        return venueMarkers;
    }
    public void setVenueMarkers(ArrayList<Marker> venueMarkers) {
        this.venueMarkers = venueMarkers;
    }
    public ArrayList<Marker> getVenueParkingMarkers() {
        return venueParkingMarkers;
    }
    public void setVenueParkingMarkers(ArrayList<Marker> venueParkingMarkers) {
        this.venueParkingMarkers = venueParkingMarkers;
    }
    public ArrayList<Marker> getTransitHubMarkers() {
        return transitHubMarkers;
    }
    public void setTransitHubMarkers(ArrayList<Marker> transitHubMarkers) {
        this.transitHubMarkers = transitHubMarkers;
    }
    /**
     * Returns null until setActualEndMarker has been called.
     */
    public Marker getActualEndMarker() {
        return actualEndMarker;
    }
    public void setActualEndMarker(Marker actualEndMarker) {
        this.actualEndMarker = actualEndMarker;
    }
    public ArrayList<Marker> getParkingMarkers() {
        return parkingMarkers;
    }
    public void setParkingMarkers(ArrayList<Marker> parkingMarkers) {
        this.parkingMarkers = parkingMarkers;
    }
    public ArrayList<Marker> getTransitDetailMarkers() {
        return transitDetailMarkers;
    }
    public void setTransitDetailMarkers(ArrayList<Marker> transitDetailMarkers) {
        this.transitDetailMarkers = transitDetailMarkers;
    }

    /**
     * Returns the live list of alert objects, which starts empty.
     */
    public ArrayList<SchoolZoneAlert> getSchoolZoneAlerts() {
        return schoolZoneAlerts;
    }

    public void setSchoolZoneAlerts (ArrayList<SchoolZoneAlert> schoolZoneAlerts) {
        this.schoolZoneAlerts = schoolZoneAlerts;
    }

    public ArrayList<Marker> getCarPoolMarkers() {
        return carPoolMarkers;
    }
    public void setCarPoolMarkers(ArrayList<Marker> carPoolMarkers) {
        this.carPoolMarkers = carPoolMarkers;
    }

    /**
     * The field name starts with capitals, unlike the other fields, and the accessors follow it.
     */
    public ArrayList<Marker> getCAAStoreMarkers() {
        return CAAStoreMarkers;
    }

    public void setCAAStoreMarkers(ArrayList<Marker> CAAStoreMarkers) {
        this.CAAStoreMarkers = CAAStoreMarkers;
    }
    public ArrayList<Marker> getEgxParkingMarkers() {
        return egxParkingMarkers;
    }
    public void setEgxParkingMarkers(ArrayList<Marker> egxParkingMarkers) {
        this.egxParkingMarkers = egxParkingMarkers;
    }

    public ArrayList<Marker> getNextDayClosureMarkers() {
        return nextDayClosureMarkers;
    }
    public void setNextDayClosureMarkers(ArrayList<Marker> nextDayClosureMarkers) {
        this.nextDayClosureMarkers = nextDayClosureMarkers;
    }

    public ArrayList<Marker> getBusStopsMarkers() {
        return busStopsMarkers;
    }
    public void setBusStopsMarkers(ArrayList<Marker> busStopsMarkers) {
        this.busStopsMarkers = busStopsMarkers;
    }
    public ArrayList<Marker> getSideWalkInfoMarkers() {
        return sideWalkInfoMarkers;
    }
    public void setSideWalkInfoMarkers(ArrayList<Marker> sideWalkInfoMarkers) {
        this.sideWalkInfoMarkers = sideWalkInfoMarkers;
    }
    /**
     * Current bus markers; read alongside getOldRealTimeBusMarkers, which is kept in a separate
     * list.
     */
    public ArrayList<Marker> getRealTimeBusMarkers() {
        return realTimeBusMarkers;
    }
    public void setRealTimeBusMarkers(ArrayList<Marker> realTimeBusMarkers) {
        this.realTimeBusMarkers = realTimeBusMarkers;
    }
    public ArrayList<Marker> getOldRealTimeBusMarkers() {
        return oldRealTimeBusMarkers;
    }
    public void setOldRealTimeBusMarkers(ArrayList<Marker> oldRealTimeBusMarkers) {
        this.oldRealTimeBusMarkers = oldRealTimeBusMarkers;
    }
    /**
     * Returns null until setCurrentBusRoute has been called.
     */
    public String getCurrentBusRoute() {
        return currentBusRoute;
    }
    public void setCurrentBusRoute(String currentBusRoute) {
        this.currentBusRoute = currentBusRoute;
    }
    public String getCurrentBusRouteTitle() {
        return currentBusRouteTitle;
    }
    public void setCurrentBusRouteTitle(String currentBusRouteTitle) {
        this.currentBusRouteTitle = currentBusRouteTitle;
    }
    /**
     * Replaces the shared instance for every caller. Passing null makes the next getInstance call
     * build a new, empty instance.
     */
    public static void setInstance(CurrentMapObjects instance) {
        CurrentMapObjects.instance = instance;
    }
    /**
     * Returns null until setCurrentBusId has been called.
     */
    public String getCurrentBusId() {
        return currentBusId;
    }
    public void setCurrentBusId(String currentBusId) {
        this.currentBusId = currentBusId;
    }
    
}
