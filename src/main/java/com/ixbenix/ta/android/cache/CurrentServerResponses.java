/*
 * Caches the most recent data parsed from server responses in one lazily created instance so any
 * screen can read the latest copy: incidents, parking, bus routes, stops and real-time buses,
 * closures, several kinds of polylines, points of interest, cameras, route and re-route
 * selections, and broadcast subscriptions. Most lists start empty, but routeSelections,
 * mappedAddresses and both subscription lists start null. Bus stops are held in two unlinked
 * places: a flat list reached by the one-argument accessors, and a per-route map reached by the
 * overloads that take an id. The built-in address table is parsed from embedded JSON with Gson
 * only on the first request for it.
 */
package com.ixbenix.ta.android.cache;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixbenix.ta.android.json.BroadcastSubscription;
import com.ixbenix.ta.android.json.BusRoute;
import com.ixbenix.ta.android.json.BusStop;
import com.ixbenix.ta.android.json.EgxParking;
import com.ixbenix.ta.android.json.GeoPoint;
import com.ixbenix.ta.android.json.GetAMACamerasResponse;
import com.ixbenix.ta.android.json.Incidents;
import com.ixbenix.ta.android.json.NextDayClosure;
import com.ixbenix.ta.android.json.PPOI;
import com.ixbenix.ta.android.json.Point;
import com.ixbenix.ta.android.json.Polyline;
import com.ixbenix.ta.android.json.Polylines;
import com.ixbenix.ta.android.json.RealTimeBus;
import com.ixbenix.ta.android.json.ResponseReRoute;
import com.ixbenix.ta.android.json.ResponseRouteSelection;
import com.ixbenix.ta.android.json.Route;
import com.ixbenix.ta.android.json.SideWalkInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Store the latest server responses
 * It is a singleton
 */
public class CurrentServerResponses {
	/**
	 * Like busRoutes, these start empty because the constructor fills them through their setters.
	 */
	private ArrayList<Incidents> incidents;
	private ArrayList<EgxParking> egxParkings;
    private ArrayList<BusRoute> busRoutes;
    /**
     * Maps a route id to that route's stops. It is filled only by setBusStops(String, ArrayList),
     * and looking up an id that was never set returns null.
     */
    private HashMap<String, ArrayList<BusStop>> busStopsMap;
    /**
     * Reached only through setBusStopDirection and getBusStopDirection. Putting a key that already
     * exists replaces its value, and an unknown key returns null.
     */
    private HashMap<String, String> stopDirectionMap = new HashMap<>();
    /**
     * A flat list kept apart from busStopsMap; setting one never changes the other.
     */
    private ArrayList<BusStop> busStops;
    private ArrayList<SideWalkInfo> sideWalkInfos;
    private ArrayList<NextDayClosure> nextDayClosures;
    private ArrayList<RealTimeBus> realTimeBusses;   
	private ArrayList<Polylines> trafficPolylines = new ArrayList<>();
    private ArrayList<Polylines> transitPolylines = new ArrayList<>();
    private ArrayList<Polylines> highwayTrafficConditionPolylines = new ArrayList<>();
    private ArrayList<Polylines> highwayRoadConditionPolylines = new ArrayList<>();
    /**
     * Starts as an empty list in the constructor.
     */
    private ArrayList<PPOI> ppois;
    /**
     * The constructor sets this explicitly to null, so readers must check it before using it.
     */
    private ResponseRouteSelection routeSelections;
    private ArrayList<GetAMACamerasResponse.Cameras> amaCameras;
    /**
     * Stays null until getMappedAddresses first runs or setMappedAddresses stores a map.
     */
    private HashMap<String, GeoPoint> mappedAddresses; 
    /**
     * Both are null until their setters run; the constructor gives them no default.
     */
    private ArrayList<BroadcastSubscription> broadcastSubscriptions, subcribedChannels;
    /**
     * Non-null from construction onward, because the constructor stores a built response here.
     */
    private ResponseReRoute reRouteSelection;
	private static CurrentServerResponses instance;

	private CurrentServerResponses(){
		setIncidents(new ArrayList<Incidents>());
		setEgxParkings(new ArrayList<EgxParking>());
		// The diamond lets the compiler infer BusRoute from the setter's parameter type.
		setBusRoutes(new ArrayList<>());
        busStopsMap = new HashMap<>();
        busStops = new ArrayList<BusStop>();
        sideWalkInfos = new ArrayList<SideWalkInfo>();
        nextDayClosures = new ArrayList<NextDayClosure>();
        realTimeBusses = new ArrayList<RealTimeBus>();
        setAmaCameras(new ArrayList<GetAMACamerasResponse.Cameras>());
        ppois = new ArrayList<PPOI>();
        routeSelections = null;
        // placeholder re-route response with a fixed two-point polyline
        reRouteSelection = new ResponseReRoute();
        // The points are added to the list, the list is set on the polyline, the polyline is set
        // on the route, and the route is set on the response; each object is attached to the next
        // one before that one is stored.
        Route route= new Route();
        ArrayList<Point> point = new ArrayList<>();
        point.add(new Point(21.910775, -84.860621));
        point.add(new Point(21.910097, -84.860673));
        Polyline polyline = new Polyline();
        polyline.setPoints(point);
        route.setPolyline(polyline);
        reRouteSelection.setRoute(route);
	}
	/**
	 * The first call builds the instance, including the placeholder re-route response; every later
	 * call returns the same object.
	 */
	public static CurrentServerResponses getInstance(){
		if(instance == null){
			instance = new CurrentServerResponses();
		}
		return instance;
	}
	public ArrayList<Polylines> getTrafficPolylines() {
		return trafficPolylines;
	}
	public void setTrafficPolylines(ArrayList<Polylines> trafficPolylines) {
		this.trafficPolylines = trafficPolylines;
	}
	public ArrayList<Incidents> getIncidents() {
		return incidents;
	}
	public void setIncidents(ArrayList<Incidents> incidents) {
		this.incidents = incidents;
	}
	public ArrayList<EgxParking> getEgxParkings() {
		return egxParkings;
	}
	public void setEgxParkings(ArrayList<EgxParking> egxParkings) {
		this.egxParkings = egxParkings;
	}
    public ArrayList<BusRoute> getBusRoutes() {
        return busRoutes;
    }
    public void setBusRoutes(ArrayList<BusRoute> busRoutes) {
        this.busRoutes = busRoutes;
    }
    public ArrayList<BusStop> getBusStops() {
        return busStops;
    }
    public void setBusStops(ArrayList<BusStop> busStops) {
        this.busStops = busStops;
    }
    public ArrayList<SideWalkInfo> getSideWalkInfos() {
        return sideWalkInfos;
    }
    public void setSideWalkInfos(ArrayList<SideWalkInfo> sideWalkInfos) {
        this.sideWalkInfos = sideWalkInfos;
    }
    public ArrayList<NextDayClosure> getNextDayClosures() {
        return nextDayClosures;
    }
    public void setNextDayClosures(ArrayList<NextDayClosure> nextDayClosures) {
        this.nextDayClosures = nextDayClosures;
    }
    public ArrayList<RealTimeBus> getRealTimeBusses() {
        return realTimeBusses;
    }
    public void setRealTimeBusses(ArrayList<RealTimeBus> realTimeBusses) {
        this.realTimeBusses = realTimeBusses;
    }
    public ResponseRouteSelection getRouteSelections() {
        return routeSelections;
    }
    public void setRouteSelections(ResponseRouteSelection routeSelections) {
        this.routeSelections = routeSelections;
    }
    public ArrayList<PPOI> getPpois() {
        return ppois;
    }
    public void setPpois(ArrayList<PPOI> ppois) {
        this.ppois = ppois;
    }
    public ArrayList<GetAMACamerasResponse.Cameras> getAmaCameras() {
        return amaCameras;
    }
    public void setAmaCameras(ArrayList<GetAMACamerasResponse.Cameras> amaCameras) {
        this.amaCameras = amaCameras;
    }
    public ArrayList<Polylines> getHighwayTrafficConditionPolylines() {
        return highwayTrafficConditionPolylines;
    }
    public void setHighwayTrafficConditionPolylines(
            ArrayList<Polylines> highwayTrafficConditionPolylines) {
        this.highwayTrafficConditionPolylines = highwayTrafficConditionPolylines;
    }
    public ArrayList<Polylines> getHighwayRoadConditionPolylines() {
        return highwayRoadConditionPolylines;
    }
    public void setHighwayRoadConditionPolylines(
            ArrayList<Polylines> highwayRoadConditionPolylines) {
        this.highwayRoadConditionPolylines = highwayRoadConditionPolylines;
    }
    public ArrayList<Polylines> getTransitPolylines() {
		return transitPolylines;
	}
	public void setTransitPolylines(ArrayList<Polylines> transitPolylines) {
		this.transitPolylines = transitPolylines;
	}
	
    /**
     * Never null unless setReRouteSelection(null) has been called, because the constructor
     * supplies an initial value.
     */
    public ResponseReRoute getReRouteSelection() {
		return reRouteSelection;
	}
	public void setReRouteSelection(ResponseReRoute reRouteSelection) {
		this.reRouteSelection = reRouteSelection;
	}
	public HashMap<String, GeoPoint> getMappedAddresses() {
        // Example: the first call parses the eight-entry table into a HashMap, and later calls
        // return that same map without parsing again. Several keys are different spellings with
        // identical values, because lookups go through HashMap.get and must match a key exactly,
        // including case and punctuation. If setMappedAddresses stores a map first, the table is
        // never parsed unless the field is set back to null.
        if (mappedAddresses == null){
            // built-in address-to-coordinate table, parsed on first use
            Type typeOfHashMap = new TypeToken<HashMap<String, GeoPoint>>(){}.getType();
            String arrayJson  = "{\n" +
            "\"Edmonton International Airport, Edmonton, AB, Canada\":{\"lat\":53.306696,\"lon\":-113.582649},\n   " +
            "\"Toronto Pearson International Airport, Silver Dart Drive, Mississauga, ON, Canada\":{\"lat\":43.682848,\"lon\":-79.616156},\n   " +
            "\"Calgary International Airport, Airport Road Northeast, Calgary, AB, Canada\":{\"lat\":51.131380,\"lon\":-114.012018},\n   " +
            "\"4408 94 Street Northwest, Edmonton, AB, Canada\":{\"lat\":53.483538,\"lon\":-113.472822},\n   " +
            "\"4408 94th Street Northwest, Edmonton, AB, Canada\":{\"lat\":53.483538,\"lon\":-113.472822},\n   " +
            "\"6619 111 Ave NW, Edmonton, AB, Canada\":{\"lat\":53.562196,\"lon\":-113.438888},\n   " +
            "\"6619 111th Avenue Northwest, Edmonton, AB, Canada\":{\"lat\":53.562196,\"lon\":-113.438888},\n   " +
            "\"6619 111 Avenue Northwest, Edmonton, AB, Canada\":{\"lat\":53.562196,\"lon\":-113.438888}\n" +
            "}";
           mappedAddresses = new Gson().fromJson(arrayJson, typeOfHashMap);
        }
        return mappedAddresses;
    }
    public void setMappedAddresses(HashMap<String, GeoPoint> mappedAddresses) {
        this.mappedAddresses = mappedAddresses;
    }
    public ArrayList<BroadcastSubscription> getBroadcastSubscriptions() {
        return broadcastSubscriptions;
    }
    public void setBroadcastSubscriptions(
            ArrayList<BroadcastSubscription> broadcastSubscriptions) {
        this.broadcastSubscriptions = broadcastSubscriptions;
    }
    /**
     * Stores into subcribedChannels, which is read back through getSubcribedChannels.
     */
    public void setSubscribedChannels(
            ArrayList<BroadcastSubscription> broadcastSubscriptions) {
        this.subcribedChannels = broadcastSubscriptions;
    }
    public ArrayList<BroadcastSubscription> getSubcribedChannels() {
        return subcribedChannels;
    }
    public void setBusStopDirection(String key, String value){
        stopDirectionMap.put(key, value);
    }
    public String getBusStopDirection(String key){
        return stopDirectionMap.get(key);
    }
    /**
     * Returns null for any id that was never passed to setBusStops(String, ArrayList).
     */
    public ArrayList<BusStop> getBusStops(String id){
        return busStopsMap.get(id);
    }
    /**
     * stops must be non-null, since its size is logged before it is stored. Storing under an id
     * that already has stops replaces the old list.
     */
    public void setBusStops(String id, ArrayList<BusStop> stops){
        // Example: id "9" with a list of 12 stops logs "set bus stops for route 9 :12" under the
        // tag "realbus".
        Log.i("realbus", "set bus stops for route " + id + " :" + stops.size());
        busStopsMap.put(id, stops);
    }      
}
