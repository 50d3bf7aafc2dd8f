/*
 * Finds candidate driving routes for a trip and makes one of them the active route.
 * startGettingRouteSelectionsThread cancels any earlier driving or transit search, checks
 * connectivity, merges way points and starts a GetRouteSelectionOperation task. That task asks
 * ServerDelegate for route selections, can splice a transit leg onto each route, stores the result
 * in CurrentServerResponses, notifies every registered RouteListener, and polls again while
 * traffic is still loading. activateRoute and deactivateRoute write and reset the shared
 * CurrentRoute, CurrentServerResponses and CurrentTravelTimeMins singletons, and activateRoute
 * always resets first.
 */
package com.ixbenix.ta.android.managers;

import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixbenix.ta.android.R;
import com.ixbenix.ta.android.RouteFinderActivity;
import com.ixbenix.ta.android.TAConfigurations;
import com.ixbenix.ta.android.cache.CurrentLocation;
import com.ixbenix.ta.android.cache.CurrentMapObjects;
import com.ixbenix.ta.android.cache.CurrentRoute;
import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.cache.CurrentTravelTimeMins;
import com.ixbenix.ta.android.cache.CurrentWayPoints;
import com.ixbenix.ta.android.json.DestinationProfile;
import com.ixbenix.ta.android.json.GeoPoint;
import com.ixbenix.ta.android.json.Mp3;
import com.ixbenix.ta.android.json.Point;
import com.ixbenix.ta.android.json.Polylines;
import com.ixbenix.ta.android.json.ResponseRouteSelection;
import com.ixbenix.ta.android.json.RouteProfile;
import com.ixbenix.ta.android.json.Routes;
import com.ixbenix.ta.android.json.WayPoints;
import com.ixbenix.ta.android.offroutedetector.OffRouteDetector;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.InternetUtilities;
import com.ixbenix.ta.android.utilities.Logger;
import com.ixbenix.ta.android.utilities.MapUtilities;
import com.ixbenix.ta.android.utilities.ServerDelegate;
import com.ixbenix.ta.android.utilities.Utilities;

import java.util.ArrayList;
import java.util.Locale;

public class RouteManager {
	private static RouteManager instance;
	/**
	 * Notified in registration order by fireRouteChanged; addListener keeps at most one entry per
	 * equal listener.
	 */
	private ArrayList<RouteListener> routeListeners = new ArrayList<RouteListener>();
	/**
	 * The running or last started search task; startGettingRouteSelectionsThread cancels it before
	 * starting the next, so an earlier search stops at its next isCancelled check.
	 */
	private AsyncTask<String, Void, String> routeSelectionOperation;
	
	public AsyncTask<String, Void, String> getRouteSelectionOperation() {
		return routeSelectionOperation;
	}

	public void setRouteSelectionOperation(AsyncTask<String, Void, String> routeSelectionOperation) {
		this.routeSelectionOperation = routeSelectionOperation;
	}

	/**
	 * The response is null when a request failed or threw. isTimedOut is false only for an interim
	 * result while traffic is still loading, and true on the last update of a search: traffic
	 * loaded, polling ran out, the server sent an error code or the request failed.
	 */
	public interface RouteListener {
		public void routeUpdated(ResponseRouteSelection responseRouteSelection, boolean isTimedOut);
	}

	/**
	 * Created on first call; later calls return the same object, which holds the listener list and
	 * the search task.
	 */
	public static RouteManager getInstance() {
		if (instance == null)
			instance = new RouteManager();
		return instance;
	}

	/**
	 * Activates as a driving route, so the traffic-check prompt is played unless this is a
	 * reroute.
	 */
	public void activateRoute(RouteProfile routeProfile, boolean isRerouting) throws Exception {
		activateRoute(routeProfile, isRerouting, null, null, false);
	}
	/**
	 * The profile's id, name, end points, polylines, type, directions and distances are copied
	 * into CurrentRoute and the activation time is stamped, so code reading CurrentRoute sees the
	 * new route once this returns.
	 */
	public void activateRoute(final RouteProfile routeProfile, final boolean isRerouting, ArrayList<String> directions, ArrayList<Double> distances, boolean isTransitMode) throws Exception {
		// Resetting first clears the previous route's reroute selection and, with the feature on,
		// its off-route detector, which the steps below do not replace when the profile has no
		// polylines.
		deactivateRoute();
		if (!isTransitMode) {
			// The prompt is handled on its own thread, so this method returns without waiting on
			// the alerts player.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// On a reroute the player is left alone: prompts already playing are not
					// stopped and no traffic-check prompt is queued.
					if (!isRerouting) {
						AlertsManager.getInstance().stopAndClearPlayer();
						// The French or Spanish prompt is chosen only with multi-language support
						// enabled and a device language starting with fr or es; any other case
						// uses the default prompt.
						if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureSupportMultiLanguage", false) && Locale.getDefault().getLanguage().startsWith("fr"))
							AlertsManager.getInstance().processMp3(new Mp3("rs_julie_checking_traffic_on_route_fr_v5.mp3"));
						else if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureSupportMultiLanguage", false) && Locale.getDefault().getLanguage().startsWith("es"))
							AlertsManager.getInstance().processMp3(new Mp3("rs_julie_checking_traffic_on_route_es_v5.mp3"));
						else
							AlertsManager.getInstance().processMp3(new Mp3("checking_traffic_on_route_v4.mp3"));
					}
				}
			}).start();
		}
		
		// The detector is built only with the feature on and at least one stored polyline;
		// otherwise the detector and reroute check keep the values deactivateRoute left.
		if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureOffRouteDetector", false) && routeProfile.getStoredPolylines() != null && routeProfile.getStoredPolylines().size() > 0) {
			ArrayList<GeoPoint> geoPoints  = convertToGeoPoints(routeProfile.getStoredPolylines());
			CurrentRoute.getInstance().setDetector(new OffRouteDetector(geoPoints));
			Log.i("offroutetag", "=====route manager");
			CurrentRoute.getInstance().setCheckReRoute(true);
		}
		
		CurrentRoute.getInstance().setActiveRouteID(routeProfile.getProfile_id());
		CurrentRoute.getInstance().setActiveRouteName(routeProfile.getName());
		CurrentRoute.getInstance().setRouteActive(true);
		CurrentRoute.getInstance().setStartPoint(routeProfile.getStartPoint());
		CurrentRoute.getInstance().setDestinationPoint(routeProfile.getDestinationPoint());
		CurrentRoute.getInstance().setPolylines(routeProfile.getStoredPolylines());
		CurrentRoute.getInstance().setRouteType(routeProfile.getRouteType());
		CurrentRoute.getInstance().setDirections(routeProfile.getDirections());
		CurrentRoute.getInstance().setDistances(routeProfile.getDistances());
		CurrentRoute.getInstance().setTimeActivated(System.currentTimeMillis());
		
		// A copy: cancelling a route empties the traffic list, which must not empty the profile's
		// stored route.
		CurrentServerResponses.getInstance().setTrafficPolylines(routeProfile.getStoredPolylines() == null ? null : new ArrayList<Polylines>(routeProfile.getStoredPolylines()));
		// The same value deactivateRoute writes, so travel time starts from the reset state for
		// the new route.
		CurrentTravelTimeMins.getInstance().setTravelTimeMins(-3);
		// Set on each activation, reroutes included.
		TAConfigurations.setBoolean("CallAlternateRoute", true);
		
		Log.i("activeroute", "#route type = " + CurrentRoute.getInstance().getRouteType());
	}

	/**
	 * Flattens the polylines into one list in stored order, reading each Point's getLat and getLog
	 * as latitude and longitude; polylines of 3 and 2 points give 5 GeoPoints, the first
	 * polyline's first. An empty list gives an empty result.
	 */
	private ArrayList<GeoPoint> convertToGeoPoints(ArrayList<Polylines> polylines) {
		ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
		
		for(Polylines polyline: polylines) {
			for (Point point: polyline.getPoints()) {
				geoPoints.add(new GeoPoint(point.getLat(), point.getLog()));
			}
		}
		
		return geoPoints;
	}

	/**
	 * Resets CurrentRoute to empty values (blank id and name, null points, polylines, directions
	 * and distances, type -1, activation time 0), plus the travel time and the reroute selection.
	 * Traffic polylines and route selections in CurrentServerResponses are left as they are.
	 */
	public void deactivateRoute() throws Exception {
		if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureOffRouteDetector", false)) {
			CurrentRoute.getInstance().setDetector(null);
			Log.i("offroutetag", "=====deactivate");
			CurrentRoute.getInstance().setCheckReRoute(false);
		}

		CurrentRoute.getInstance().setActiveRouteID("");
		CurrentRoute.getInstance().setActiveRouteName("");
		CurrentRoute.getInstance().setRouteActive(false);
		CurrentRoute.getInstance().setStartPoint(null);
		CurrentRoute.getInstance().setDestinationPoint(null);
		CurrentRoute.getInstance().setPolylines(null);
		CurrentTravelTimeMins.getInstance().setTravelTimeMins(-3);
		CurrentRoute.getInstance().setRouteType(-1);
		CurrentRoute.getInstance().setDirections(null);
		CurrentRoute.getInstance().setDistances(null);
		CurrentRoute.getInstance().setTimeActivated(0);
		
		CurrentServerResponses.getInstance().setReRouteSelection(null);
	}

	
	public void startGettingRouteSelectionsThread(FragmentActivity activity, DestinationProfile startProfile, DestinationProfile destinationProfile, boolean avoidTolls, boolean avoidHighways, ArrayList<WayPoints> customWayPoints) {
		startGettingRouteSelectionsThread(activity, startProfile, destinationProfile, avoidTolls, avoidHighways, customWayPoints, false);
	}
	/**
	 * Nothing is searched without connectivity: a dialog is shown on the given activity, or on the
	 * current one when activity is null, and the method returns after route selections were
	 * already cleared.
	 */
	public void startGettingRouteSelectionsThread(FragmentActivity activity, DestinationProfile startProfile, DestinationProfile destinationProfile, boolean avoidTolls, boolean avoidHighways, ArrayList<WayPoints> customWayPoints, boolean isHybridSearch) {
		// Both the driving and the transit search are cancelled with interruption, so an earlier
		// search of either kind stops at its next isCancelled check or sleep.
		if (RouteManager.getInstance().getRouteSelectionOperation() != null) {
			RouteManager.getInstance().getRouteSelectionOperation().cancel(true);
		}
		if (TransitRouteManager.getInstance().getTransitRouteSelectionOperation() != null) {
			TransitRouteManager.getInstance().getTransitRouteSelectionOperation().cancel(true);
		}
		// A new search drops the routes the last one found: those held are the newest search's,
		// which the route finder that the search opens lists at once.
		CurrentServerResponses.getInstance().setRouteSelections(null);

		// With an activity, the previous route polylines and the start, end and actual end markers
		// are removed from the map before searching.
		if (activity != null) {
			if (InternetUtilities.hasInternetConnectivity()) {
				MapUtilities.clearPolylines(activity, CurrentMapObjects.getInstance().getRouteSelectionPolylines());
				MapUtilities.clearMarker(activity, CurrentMapObjects.getInstance().getStartMarker());
				MapUtilities.clearMarker(activity, CurrentMapObjects.getInstance().getEndMarker());
				MapUtilities.clearMarker(activity, CurrentMapObjects.getInstance().getActualEndMarker());
			} else {
				Utilities.showInternetConnectionDialog(activity);
				return;
			}
		} else {
			if (!InternetUtilities.hasInternetConnectivity()) {
				Utilities.showInternetConnectionDialog(TAContext.getCurrentActivity());
				return;
			}
		}

		// Custom way points come first, then the destination's own; two custom points and one
		// destination point send three way points in that order. With no custom list the shared
		// CurrentWayPoints list is emptied.
		ArrayList<WayPoints> wayPoints = new ArrayList<WayPoints>();
		if (customWayPoints == null) {
			CurrentWayPoints.getInstance().getWayPoints().clear();
		} else {
			wayPoints.addAll(customWayPoints);
		}

		if (destinationProfile != null && destinationProfile.getWaypoints() != null) {
			wayPoints.addAll(destinationProfile.getWaypoints());
		}

		if (routeSelectionOperation != null) {
			routeSelectionOperation.cancel(true);
		}
		
		try {
			routeSelectionOperation = new GetRouteSelectionOperation(startProfile, destinationProfile, avoidTolls, avoidHighways, wayPoints, isHybridSearch);
			// From Honeycomb on, the thread pool keeps this task from waiting behind other
			// AsyncTasks on the default serial executor; older releases use execute.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				routeSelectionOperation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				routeSelectionOperation.execute();
		} catch (StackOverflowError error) {
			error.printStackTrace();
		}
	}

	/**
	 * One search: it issues the request, merges any transit leg, publishes results and re-polls
	 * until traffic is loaded, the server returns an error code, the poll budget runs out or the
	 * task is cancelled.
	 */
	private class GetRouteSelectionOperation extends AsyncTask<String, Void, String> {
		/**
		 * Poll budget: a search makes at most nine requests, the first plus eight repeats 3
		 * seconds apart, before a timed-out update.
		 */
		int timeout = 8;
		/**
		 * Field initializers run at construction, so every poll of this search sends the same id
		 * and the location held when the search began.
		 */
		String routeId = TAContext.getHashedDeviceID() + "|" + TAContext.getRouteTime();
		Location currentLocation = CurrentLocation.getInstance().getCurrentLocation();
		boolean avoidTolls;
		boolean avoidHighways;
		ArrayList<WayPoints> wayPoints;
		DestinationProfile sProfile;
		DestinationProfile dProfile;
		ResponseRouteSelection responseRouteSelection;
		boolean isHybridMode = false;
		/**
		 * Decoded on the first hybrid poll and reused by later ones; it is requested again only
		 * while still null.
		 */
		ResponseRouteSelection responseTransitRouteSelection = null;

		private GetRouteSelectionOperation(DestinationProfile startProfile, DestinationProfile destinationProfile, boolean avoidTolls, boolean avoidHighways, ArrayList<WayPoints> customWayPoints, boolean isHybridSearch) {
			this.avoidTolls = avoidTolls;
			this.avoidHighways = avoidHighways;
			wayPoints = customWayPoints;
			sProfile = startProfile;
			dProfile = destinationProfile;
			this.isHybridMode = isHybridSearch;

			Logger.d("routes", "search new route...");
		}

		@Override
		protected String doInBackground(String... params) {
			// A task cancelled before it starts makes no request and notifies no listener.
			if (!isCancelled()) {
				Logger.d("routes", "getRouteSelections...");
				getRouteSelections();
			}

			return "executed";
		}

		private void getRouteSelections() {
			try {
				// A null start or destination profile falls back to the current location; with
				// both null the ends coincide and the distance check passes with zero.
				double sProfLat = (sProfile != null) ? sProfile.getLat() : CurrentLocation.getInstance().getCurrentLocation().getLatitude();
				double sProfLog = (sProfile != null) ? sProfile.getLog() : CurrentLocation.getInstance().getCurrentLocation().getLongitude();
				double dProfLat = (dProfile != null) ? dProfile.getLat() : CurrentLocation.getInstance().getCurrentLocation().getLatitude();
				double dProfLog = (dProfile != null) ? dProfile.getLog() : CurrentLocation.getInstance().getCurrentLocation().getLongitude();

				if (!isCancelled()) {
					// Trips whose ends are farther apart than 1.5E06, in the units
					// Utilities.getDistance returns, are not requested and no listener is told.
					if (Utilities.getDistance(
							new LatLng(sProfLat, sProfLog),
							new LatLng(dProfLat, dProfLog)) <= 1.5E06) {
						// With EnableTAV6RouteSearching off, the request blocks and returns its
						// response here; with it on, the response arrives later through the two
						// listeners and the call's return value is not used.
						if (!TAConfigurations.getConfigurations().getBoolean("EnableTAV6RouteSearching", false)) {

							// OLD MECH
							responseRouteSelection = ServerDelegate.getRouteSelection(
									routeId,
									currentLocation,
									(sProfile != null && sProfile.getAddress() != null) ? sProfile.getAddress() : "",
									(dProfile != null && dProfile.getAddress() != null) ? dProfile.getAddress() : "",
									(sProfile != null) ? sProfile.getLat() : CurrentLocation.getInstance().getCurrentLocation().getLatitude(),
									(sProfile != null) ? sProfile.getLog() : CurrentLocation.getInstance().getCurrentLocation().getLongitude(),
									(dProfile != null) ? dProfile.getLat() : CurrentLocation.getInstance().getCurrentLocation().getLatitude(),
									(dProfile != null) ? dProfile.getLog() : CurrentLocation.getInstance().getCurrentLocation().getLongitude(),
									avoidTolls, 
									avoidHighways, 
									wayPoints,
									true, null, null);
							checkResponseData();
							checkAndFireRouteChanged();
						} else {
							// An empty body is dropped with no listener update; otherwise the JSON
							// is parsed into a fresh response and handled as on the blocking path,
							// with any exception only printed.
							Response.Listener<String> listener = new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									if (response != null && !response.isEmpty()) {
										Gson gson = new GsonBuilder().serializeNulls().create();
										try {
											responseRouteSelection = gson.fromJson(response, ResponseRouteSelection.class);
											checkResponseData();
											checkAndFireRouteChanged();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							};
							
							Response.ErrorListener errorListener = new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// Clearing the response makes an earlier successful poll
									// unusable after an error; listeners are then notified with
									// the null response, flagged as timed out.
									responseRouteSelection = null;
									checkResponseData();
									checkAndFireRouteChanged();
								}
							};

							// NEW MECH
							ServerDelegate.getRouteSelection(
									routeId,
									currentLocation,
									(sProfile != null && sProfile.getAddress() != null) ? sProfile.getAddress() : "",
									(dProfile != null && dProfile.getAddress() != null) ? dProfile.getAddress() : "",
									(sProfile != null) ? sProfile.getLat() : CurrentLocation.getInstance().getCurrentLocation().getLatitude(),
									(sProfile != null) ? sProfile.getLog() : CurrentLocation.getInstance().getCurrentLocation().getLongitude(),
									(dProfile != null) ? dProfile.getLat() : CurrentLocation.getInstance().getCurrentLocation().getLatitude(),
									(dProfile != null) ? dProfile.getLog() : CurrentLocation.getInstance().getCurrentLocation().getLongitude(),
									avoidTolls, 
									avoidHighways, 
									wayPoints,
									true, listener, errorListener);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request on the old path reaches the listeners as one on the new path
				// does: with a null response, flagged as timed out.
				if (!isCancelled())
					fireRouteChanged(null, true);
			}
		}

		/**
		 * Hybrid mode only: when the destination's actual coordinates are not both zero, each
		 * driving route, which ends at the stated point, gains a transit leg from there to the
		 * actual point.
		 */
		private void checkResponseData() {

			Logger.i("drivetransit", "1");
			if (isHybridMode) {
				if (dProfile.getActual_lat() != 0 || dProfile.getActual_log() != 0) {
					Logger.i("drivetransit", "2");
					if (responseTransitRouteSelection == null) {
						Logger.i("drivetransit", "3");
						responseTransitRouteSelection = Utilities.getTransitDirectionsDecoded(
								new com.google.android.gms.maps.model.LatLng(dProfile.getLat(), dProfile.getLog()), 
								new com.google.android.gms.maps.model.LatLng(dProfile.getActual_lat(), dProfile.getActual_log()));
					}
					
					Logger.i("drivetransit", "4");
					// With no transit route found, the driving routes stay unchanged and the route
					// finder, if on screen, shows a message and closes.
					if (responseTransitRouteSelection != null && responseTransitRouteSelection.getRoutes().size() > 0) {
						Logger.i("drivetransit", "5");

						Logger.i("drivetransit", "6");
						// the driving response is null after a request error
						if (responseRouteSelection != null) {
							// Each route gets the first transit route's polylines, instructions
							// and lengths, and its length and both travel times grow by the
							// transit figures; 20 driving minutes plus 35 transit minutes give 55.
							for (Routes route: responseRouteSelection.getRoutes()) {
								route.setRouteType(3);
								route.getPolylines().addAll(responseTransitRouteSelection.getRoutes().get(0).getPolylines());
								// A last instruction containing the localized or English word
								// Arrive followed by a space is replaced with the transit-hub
								// text, since transit instructions now follow it.
								if (route.getLegsInstructions().get(route.getLegsInstructions().size()-1).contains(TAContext.getAppContext().getString(R.string.Arrive) + " ") ||
									route.getLegsInstructions().get(route.getLegsInstructions().size()-1).contains("Arrive ")) {
									route.getLegsInstructions().set(route.getLegsInstructions().size()-1, TAContext.getAppContext().getString(R.string.Arrive_at_transit_hub));
								}
								route.getLegsInstructions().addAll(responseTransitRouteSelection.getRoutes().get(0).getLegsInstructions());
								route.getLegsLengthsKM().addAll(responseTransitRouteSelection.getRoutes().get(0).getLegsLengthsKM());

								// The final arrival instruction and its 0.0 length add one entry
								// to each list.
								route.getLegsInstructions().add(TAContext.getAppContext().getResources().getString(R.string.Arrive_at_your_destination));
								route.getLegsLengthsKM().add(0.0);

								// LengthKM holds kilometres whatever the unit shown (miles are
								// derived from it), so the transit kilometres are added either way.
								route.setLengthKM(route.getLengthKM() + responseTransitRouteSelection.getRoutes().get(0).getLengthKM());
								
								int routeTravelTimeMin = route.getTravelTimeMins();
								route.setTravelTimeMins(routeTravelTimeMin + responseTransitRouteSelection.getRoutes().get(0).getTravelTimeMins());

								int routeTravelTimeMinNoTraffic = route.getTravelTimeMinsNoTraffic();
								route.setTravelTimeMinsNoTraffic(routeTravelTimeMinNoTraffic + responseTransitRouteSelection.getRoutes().get(0).getTravelTimeMinsNoTraffic());
							}
						}
						
					} else
						TAContext.getCurrentActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Runs on the UI thread because the toast and finish touch the
								// activity, and acts only if the route finder is still current.
								if (TAContext.getCurrentActivity() instanceof RouteFinderActivity) {
									Toast.makeText(TAContext.getAppContext(), TAContext.getAppContext().getString(R.string.No_transit_route_found_for_this_destination), Toast.LENGTH_LONG).show();
									TAContext.getCurrentActivity().finish();
								}
							}
						});
				}
			}
		}
		
		/**
		 * A non-null response is stored and sent to listeners with its traffic-loaded value as the
		 * final flag. With traffic not loaded and no error code it sleeps 3 seconds and calls
		 * getRouteSelections again, which on the listener path issues a new request whose callback
		 * returns here.
		 */
		private void checkAndFireRouteChanged() {
			Logger.i("drivetransit", "7");
			if (responseRouteSelection != null) {
				Logger.i("drivetransit", "8");
				if (!isCancelled()) {
					CurrentServerResponses.getInstance().setRouteSelections(responseRouteSelection);
					Logger.i("routes", "fireRouteChanged...");
					fireRouteChanged(responseRouteSelection, responseRouteSelection.isTrafficLoaded());
				}

				if (responseRouteSelection.isTrafficLoaded()) {
					Logger.i("routes", "===traffic loaded===");
				} else if (responseRouteSelection.getErrorCode().equalsIgnoreCase("")) {
					Logger.i("routes", "timeout = " + timeout);
					// Post-decrement: with the budget at 1 the test passes and leaves 0, so the
					// next unfinished response takes the else branch.
					if (timeout-- > 0) {
						if (!isCancelled()) {
							try {
								// The sleep runs on the calling thread: the task's background
								// thread on the blocking path, or the thread delivering the
								// callback on the listener path.
								Thread.sleep(3000L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
						if (!isCancelled()) {
							getRouteSelections();
						}
					} else {
						// The last unfinished response, already sent unflagged above, goes to
						// listeners again flagged as timed out.
						if (!isCancelled() && responseRouteSelection != null) {
							Logger.i("routes", "fireRouteChanged... (timedOut");
							fireRouteChanged(responseRouteSelection, true);
						}
					}
				} else {
					// A non-empty error code ends polling; listeners get the response again, now
					// flagged.
					Logger.i("routes", "fireRouteChanged... (timedOut");
					fireRouteChanged(responseRouteSelection, true);
				}
			} else {
				// A null response reaches listeners as null flagged as timed out.
				fireRouteChanged(responseRouteSelection, true);
			}
		}

	}

	/**
	 * Registrations equal to an existing one are ignored, so each listener is called once per
	 * update.
	 */
	public void addListener(RouteListener _listener) {
		if (!routeListeners.contains(_listener)) {
			routeListeners.add(_listener);
		}
	}

	public void removeListener(RouteListener _listener) {
		routeListeners.remove(_listener);
	}

	/**
	 * Calls listeners in registration order on the calling thread; both search paths and the
	 * exception handler go through here.
	 */
	private void fireRouteChanged(ResponseRouteSelection responseRouteSelection, boolean isTimedOut) {
		for(RouteListener listener : routeListeners){
			listener.routeUpdated(responseRouteSelection, isTimedOut);
		}
	}
}
