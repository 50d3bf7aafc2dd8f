/*
 * Turns a chosen route into the active route in the background, then brings the main screen
 * forward. For route types other than 1, doInBackground registers a profile with the server and
 * returns the server's response. onPostExecute then builds a RouteProfile from either that
 * response or the route alone, passes it to RouteManager, and starts MainActivity. A progress
 * dialog covers the whole run: it is shown in onPreExecute and hidden in onPostExecute. When the
 * server branch succeeds, a straight-line crossing test between the route's endpoints and a
 * configured segment sets a stored boolean flag.
 */
package com.ixbenix.ta.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.ixbenix.ta.android.json.AddRouteProfileResponse;
import com.ixbenix.ta.android.json.Polylines;
import com.ixbenix.ta.android.json.RouteProfile;
import com.ixbenix.ta.android.json.Routes;
import com.ixbenix.ta.android.managers.RouteManager;
import com.ixbenix.ta.android.utilities.Logger;
import com.ixbenix.ta.android.utilities.ServerDelegate;
import com.ixbenix.ta.android.utilities.Utilities;

import java.util.ArrayList;

public class ActivateRouteTask extends AsyncTask<Void, Void, AddRouteProfileResponse> {
	
	Activity activity;
	String startAddress, destinationAddress;
	Routes route;
	private LatLng latLng_start;
	private LatLng latLng_end;
	private boolean isRerouting;
	/**
	 * Set in doInBackground and read in onPostExecute, which the AsyncTask runs in that order. It
	 * stays null for route type 1 because the server step is skipped.
	 */
	private String profileName;
	private boolean isTransitMode = false;

	
	/**
	 * Leaves both endpoints null and transit mode off. In the server branch, onPostExecute can
	 * later take the endpoints from the first and last returned points.
	 */
	public ActivateRouteTask(Activity activity, String startAddress,
			String destinationAddress, Routes route, boolean isRerouting) {
		this.activity = activity;
		this.startAddress = startAddress;
		this.destinationAddress = destinationAddress;
		this.route = route;
		this.isRerouting = isRerouting;
		this.profileName = null;
		
	}
	
	public ActivateRouteTask(Activity activity, String startAddress,
			String destinationAddress, Routes route, boolean isRerouting,LatLng latLng_start,LatLng latLng_end) {
		this.activity = activity;
		this.startAddress = startAddress;
		this.destinationAddress = destinationAddress;
		this.route = route;
		this.isRerouting = isRerouting;
		this.latLng_start  = latLng_start;
		this.latLng_end  = latLng_end;
		this.profileName = null;		
	}
	
	/**
	 * The only constructor that can turn on transit mode, which is passed through to
	 * RouteManager.activateRoute.
	 */
	public ActivateRouteTask(Activity activity, String startAddress,
			String destinationAddress, Routes route, boolean isRerouting,LatLng latLng_start,LatLng latLng_end, boolean isTransitMode) {
		this.activity = activity;
		this.startAddress = startAddress;
		this.destinationAddress = destinationAddress;
		this.route = route;
		this.isRerouting = isRerouting;
		this.latLng_start  = latLng_start;
		this.latLng_end  = latLng_end;
		this.profileName = null;
		this.isTransitMode = isTransitMode;
	}
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Logger.i("offroutetesting","1");
		if(this.activity!=null){
			// The dialog is shown only when there is an activity, but onPostExecute hides it
			// either way.
			Utilities.showProgressDialog(this.activity,false);
		}
	}

	@Override
	protected AddRouteProfileResponse doInBackground(Void... params) {
		
		Logger.i("offroutetesting","2");
		AddRouteProfileResponse addProfileResponse = null;
		// Route type 1 skips the server call, so this returns null. onPostExecute handles that
		// case in its own type-1 branch.
		if(route.getRouteType()!=1){
			
			Log.i("offroutetesting","id3 = "+route.getId());
				try {
					// An empty destination names the profile after the start instead. For example,
					// start "Main St" gives "From Main St".
					if (destinationAddress.equalsIgnoreCase("")) {
						profileName = "From " + startAddress;
						addProfileResponse = ServerDelegate.addProfile("From " + startAddress, route, true, true);
					}else {
						profileName = destinationAddress;
						addProfileResponse = ServerDelegate.addProfile(destinationAddress, route, true, true);
					}
					// The name is copied into the response so onPostExecute can read the profile's
					// name and id from one object.
					if(addProfileResponse != null) {
						addProfileResponse.setProfile_name(profileName);
					}
				} catch (Exception e) {
					// Any failure in the server call is logged and swallowed, and null is
					// returned. For types other than 1, that leads onPostExecute into its final
					// else branch.
					Logger.i("offroutetesting","3");
					e.printStackTrace();
				}
			
		}
		Logger.i("offroutetesting","4");
		return addProfileResponse;
		
	}

	@Override
	protected void onPostExecute(AddRouteProfileResponse addRouteProfileResponse) {
		super.onPostExecute(addRouteProfileResponse);
		Logger.i("offroutetesting","5");
		Utilities.hideProgressDialog();
		// Non-null only after a successful server call, which happens only when the route type is
		// not 1.
		if(addRouteProfileResponse != null) {
			Logger.i("offroutetesting","6");
			// Use addProfileRespone to extract profile information and use that as route profile
			RouteProfile routeProfile  = new RouteProfile();
			routeProfile.setProfile_id(addRouteProfileResponse.getProfile_Id());
			routeProfile.setName(addRouteProfileResponse.getProfile_name());
			routeProfile.setIs_favorite(false); //an activated route will be considered as a non-favorite route.
			routeProfile.setStartPoint(latLng_start);
			routeProfile.setDestinationPoint(latLng_end);
			
			// reuse the route's stored polylines when available
			if(route.getPolylines()!= null && route.getPolylines().size() > 0) {
				routeProfile.setStoredPolylines(route.getPolylines());
			} else {
				// Fallback: a single polyline built from the server's sorted points.
				ArrayList<Polylines> polyLineObject = new ArrayList<Polylines>();
				Polylines polyLineTemp = new Polylines();
				polyLineTemp.setPoints(addRouteProfileResponse.getSortedPoints());
				polyLineObject.add(polyLineTemp);
				routeProfile.setStoredPolylines(polyLineObject);
				
				// Missing endpoints are filled from the first and last points of that polyline.
				// With points A, B, C and no start given, the start becomes A and the destination
				// becomes C.
				if(polyLineTemp.getPoints().length > 0) {
					if(routeProfile.getStartPoint() == null) {
						routeProfile.setStartPoint(new LatLng(polyLineTemp.getPoints()[0].getLat(), polyLineTemp.getPoints()[0].getLog()));
					}
					if(routeProfile.getDestinationPoint() == null) {
						routeProfile.setDestinationPoint(new LatLng(polyLineTemp.getPoints()[polyLineTemp.getPoints().length-1].getLat(), polyLineTemp.getPoints()[polyLineTemp.getPoints().length-1].getLog()));
					}					
				}
			}

			routeProfile.setDirections(route.getLegsInstructions());							
			routeProfile.setDistances(route.getLegsLengthsKM());
			routeProfile.setRouteType(route.getRouteType());
			
			// activate route
			try {
				
				// A failure while activating or starting the screen is only printed, and the
				// crossing test below still runs.
				RouteManager.getInstance().activateRoute(routeProfile, isRerouting, route.getLegsInstructions(), route.getLegsLengthsKM(), 
						isTransitMode);				
				if(this.activity!=null){
					Intent i = new Intent(activity,MainActivity.class);
					// CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already in the task
					// and closes the activities stacked above it.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activity.startActivity(i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The segment's endpoints come from configuration, and the literals are used when a
			// key is absent. Each value is parsed as a decimal degree string.
			LatLng p1 = new LatLng(Double.parseDouble(TAConfigurations.getConfigurations().getString("EgxStartLat", "43.705048")), Double.parseDouble(TAConfigurations.getConfigurations().getString("EgxStartLon", "-79.406000")));
			LatLng p2 = new LatLng(Double.parseDouble(TAConfigurations.getConfigurations().getString("EgxEndLat", "43.736782")), Double.parseDouble(TAConfigurations.getConfigurations().getString("EgxEndLon", "-79.247740")));;
			LatLng p3 = routeProfile.getStartPoint();
			LatLng p4 = routeProfile.getDestinationPoint();
			
			// segment intersection test between the route (p3-p4) and the configured segment (p1-p2)
			double u_a = (p4.latitude - p3.latitude)*(p2.longitude - p1.longitude) - (p4.longitude - p3.longitude)*(p2.latitude - p1.latitude);
            // These stay 0 when the lines are parallel (u_a is 0), which fails the range check and
            // clears the flag.
            double alpha = 0;
            double beta = 0;
           
                 Log.i("offroutetesting","start point:"+p3.latitude+","+p3.longitude);
                 Log.i("offroutetesting","end point:"+p4.latitude+","+p4.longitude);
            
                 if(u_a != 0) {
            	 // alpha is the fraction along the route's start-to-destination line, and beta is
            	 // the fraction along the configured segment. Both use latitude as x and longitude
            	 // as y, so only the straight line between the two endpoints is tested, not the
            	 // polyline.
            	 alpha = ((p1.latitude - p3.latitude)*(p2.longitude - p1.longitude) - (p1.longitude - p3.longitude)*(p2.latitude - p1.latitude)) / u_a;
                   beta = ((p1.latitude - p3.latitude)*(p4.longitude - p3.longitude) - (p1.longitude - p3.longitude)*(p4.latitude - p3.latitude)) / u_a;
                 }
            Log.i("offroutetesting","value1:"+u_a+",value2:"+alpha+",value3:"+beta);
            // A crossing requires both fractions to lie strictly inside 0 to 1. Example: route
            // (0,0)-(2,2) and segment (0,2)-(2,0) give u_a -8, alpha -4/-8 = 0.5 and beta 0.5, so
            // they cross at (1,1) and the flag is set. Touching exactly at an endpoint does not
            // count.
            if(alpha > 0 && alpha < 1 && beta > 0 && beta < 1) {
            	 TAConfigurations.setBoolean("popup_cross_eglinton_alert", true);
            	 Log.i("offroutetesting","pop out alert");
            } else {
            	TAConfigurations.setBoolean("popup_cross_eglinton_alert", false);
            }
		
		} else if(route.getRouteType()==1) {
			RouteProfile routeProfile  = new RouteProfile();
			routeProfile.setProfile_id("");
			routeProfile.setName(profileName);
			routeProfile.setIs_favorite(false); //an activated route will be considered as a non-favorite route.
			routeProfile.setStartPoint(latLng_start);
			routeProfile.setDestinationPoint(latLng_end);
			routeProfile.setStoredPolylines(route.getPolylines());
			routeProfile.setRouteType(route.getRouteType());
			routeProfile.setDirections(route.getLegsInstructions());							
			routeProfile.setDistances(route.getLegsLengthsKM());
			// activate route
			try {
				
				RouteManager.getInstance().activateRoute(routeProfile, isRerouting, route.getLegsInstructions(), route.getLegsLengthsKM(), 
						isTransitMode);				
				if(this.activity!=null){
					Intent i = new Intent(activity,MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activity.startActivity(i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			RouteProfile routeProfile  = new RouteProfile();
			routeProfile.setProfile_id("");
			routeProfile.setName(profileName);
			routeProfile.setIs_favorite(false); //an activated route will be considered as a non-favorite route.
			routeProfile.setStartPoint(latLng_start);
			routeProfile.setDestinationPoint(latLng_end);
			routeProfile.setStoredPolylines(route.getPolylines());
			routeProfile.setRouteType(route.getRouteType());
			routeProfile.setDirections(route.getLegsInstructions());							
			routeProfile.setDistances(route.getLegsLengthsKM());
			// activate route
			try {
				
				RouteManager.getInstance().activateRoute(routeProfile, isRerouting, route.getLegsInstructions(), route.getLegsLengthsKM(), 
						isTransitMode);				
				if(this.activity!=null){
					Intent i = new Intent(activity,MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activity.startActivity(i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	

}
