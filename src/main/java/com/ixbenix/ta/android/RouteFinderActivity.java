/*
 * Ties the two route managers to a list and a map. It registers as a listener of both, and every
 * result, whether already cached in CurrentServerResponses or delivered later, goes through
 * showRoutes. showRoutes posts to the UI thread and then fills routes, routeChoices and the map.
 * The drive and transit toggles clear what is shown and start a new search on the matching
 * manager. Start hands the selected route to ActivateRouteTask; saving asks for a name, calls
 * ServerDelegate on a background thread and reports with a toast.
 */
package com.ixbenix.ta.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.cache.CurrentFavouriteLists;
import com.ixbenix.ta.android.cache.CurrentLocation;
import com.ixbenix.ta.android.cache.CurrentMapObjects;
import com.ixbenix.ta.android.cache.CurrentRoute;
import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.json.DestinationProfile;
import com.ixbenix.ta.android.json.ResponseRouteSelection;
import com.ixbenix.ta.android.json.Routes;
import com.ixbenix.ta.android.managers.RouteManager;
import com.ixbenix.ta.android.managers.TransitRouteManager;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.MapUtilities;
import com.ixbenix.ta.android.utilities.ServerDelegate;
import com.ixbenix.ta.android.utilities.Utilities;

import java.util.ArrayList;

/**
 * Shows the routes that the caller's search finds from the start ("StartProfile", or the current
 * location) to the destination ("DestinationProfile", or the current location), draws the chosen
 * one on the map, starts it, or saves it or its destination. "DriveSelected", "TransitSelected"
 * and "DriveTransitSelected" tell which search the caller started; "HideToggleButtons" hides the
 * drive/transit switch.
 */
public class RouteFinderActivity extends FragmentActivity implements RouteManager.RouteListener,
		TransitRouteManager.TransitRouteListener {

	/**
	 * Kept for the anonymous listeners, which need the activity rather than their own this.
	 */
	private FragmentActivity activity;
	private GoogleMap mapView;
	private DestinationProfile startProfile;
	private DestinationProfile destinationProfile;
	/**
	 * Set from the caller's TransitSelected extra and then by each result shown, so
	 * drawSelectedRoute knows whether to add transit markers.
	 */
	private boolean isTransitMode;
	/**
	 * Parallel to routeChoices: entry i of routeChoices describes routes.get(i), and selectedRoute
	 * indexes both.
	 */
	private ArrayList<Routes> routes = new ArrayList<Routes>();
	private ArrayList<String> routeChoices = new ArrayList<String>();
	private ArrayAdapter<String> routesAdapter;
	private ListView routesListView;
	private int selectedRoute = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utilities.keepScreenOn(this);
		setContentView(R.layout.activity_route_finder);
		// The volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		activity = this;

		startProfile = (DestinationProfile) getIntent().getSerializableExtra("StartProfile");
		destinationProfile = (DestinationProfile) getIntent().getSerializableExtra("DestinationProfile");
		isTransitMode = getIntent().getBooleanExtra("TransitSelected", false);

		ImageView backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickStreamV2.logEvent(ClickStreamV2.Route_Finder_Back, "Pressed From:", "App");
				finish();
			}
		});

		((TextView) findViewById(R.id.tv_origin)).setText(startProfile != null ? startProfile.toString() : getString(R.string.Current_location));
		((TextView) findViewById(R.id.tv_destination)).setText(destinationProfile != null ? destinationProfile.toString() : getString(R.string.Current_location));

		RadioButton driveToggle = (RadioButton) findViewById(R.id.tb_drive);
		RadioButton transitToggle = (RadioButton) findViewById(R.id.tb_transit);
		// Without TransitSelected, the drive toggle starts checked.
		driveToggle.setChecked(!isTransitMode);
		transitToggle.setChecked(isTransitMode);
		if (getIntent().getBooleanExtra("HideToggleButtons", false)) {
			findViewById(R.id.toggleLayout).setVisibility(View.GONE);
		}
		driveToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearRoutes();
				// Avoid-toll and avoid-highway default to false; the routes come back through
				// routeUpdated.
				RouteManager.getInstance().startGettingRouteSelectionsThread(activity, startProfile, destinationProfile,
						TAConfigurations.getConfigurations().getBoolean("RouteOptionsAvoidToll", false),
						TAConfigurations.getConfigurations().getBoolean("RouteOptionsAvoidHighway", false), null);
			}
		});
		transitToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing first keeps the old mode's routes from being drawn or started while the
				// new search runs.
				clearRoutes();
				TransitRouteManager.getInstance().startGettingRouteSelectionsThread(activity, startProfile, destinationProfile);
			}
		});

		mapView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getExtendedMap();
		if (destinationProfile != null) {
			// The marker shows as a favourite when the destination is in the saved list, as
			// DestinationProfile's equals decides.
			MapUtilities.drawDestinationMarker(activity, mapView, new LatLng(destinationProfile.getLat(), destinationProfile.getLog()),
					destinationProfile.toString(), CurrentFavouriteLists.getInstance().getFavouriteDestinations().contains(destinationProfile));
			MapUtilities.drawWayPointMarkers(activity, mapView, destinationProfile.getWaypoints());
		}

		routesListView = (ListView) findViewById(R.id.lv_routes);
		// Single-choice rows, so the checked row marks selectedRoute.
		routesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, routeChoices);
		routesListView.setAdapter(routesAdapter);
		routesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedRoute = position;
				drawSelectedRoute();
			}
		});

		findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickStreamV2.logEvent(ClickStreamV2.Route_Finder_Start, "Pressed From:", "App");
				startRoute();
			}
		});
		findViewById(R.id.btn_save_route).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickStreamV2.logEvent(ClickStreamV2.Route_Finder_Save_Route, "Pressed From:", "App");
				// askName's OK handler reads routes.get(selectedRoute), so nothing is asked while
				// the list is empty.
				if (!routes.isEmpty()) {
					askName(R.string.Route_name, true);
				}
			}
		});
		findViewById(R.id.btn_save_destination).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickStreamV2.logEvent(ClickStreamV2.Route_Finder_Save_Destination, "Pressed From:", "App");
				// A destination that is the current location has no profile to save.
				if (destinationProfile != null) {
					askName(R.string.Destination_name, false);
				}
			}
		});

		// Registered here and removed in onDestroy, so a destroyed screen gets no further results.
		RouteManager.getInstance().addListener(this);
		TransitRouteManager.getInstance().addListener(this);
		// The caller started the search before this screen listened: its routes may already be
		// here (the managers drop those of an earlier search when a search starts).
		ResponseRouteSelection found = CurrentServerResponses.getInstance().getRouteSelections();
		if (found != null) {
			// isFinal is false: an empty cached reply does not mean no route exists, so no toast
			// is shown.
			showRoutes(found, isTransitMode, false);
		}
	}

	/**
	 * MapUtilities draws through the window's handler, which it has once the screen is shown: the
	 * routes are shown then (View.post keeps them until then).
	 */
	private void showRoutes(final ResponseRouteSelection responseRouteSelection, final boolean transit, final boolean isFinal) {
		// View.post runs the Runnable on the UI thread, which also moves RouteManager's
		// worker-thread callbacks there.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				showRoutesNow(responseRouteSelection, transit, isFinal);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this as the current activity each time it comes to the front.
		TAContext.setCurrentActivity(this);
		ClickStreamV2.onResumeSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ClickStreamV2.onPauseSession(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ClickStreamV2.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ClickStreamV2.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		RouteManager.getInstance().removeListener(this);
		TransitRouteManager.getInstance().removeListener(this);
		super.onDestroy();
	}

	/** RouteManager calls this from its worker thread, once per poll. */
	@Override
	public void routeUpdated(ResponseRouteSelection responseRouteSelection, boolean isTimedOut) {
		// Only the poll that timed out is final, so "no route" is shown once rather than after
		// each empty poll.
		showRoutes(responseRouteSelection, false, isTimedOut);
	}

	/** TransitRouteManager calls this on the UI thread. */
	@Override
	public void routeUpdated(ResponseRouteSelection responseRouteSelection) {
		// A transit reply is always final.
		showRoutes(responseRouteSelection, true, true);
	}

	private void showRoutesNow(ResponseRouteSelection responseRouteSelection, boolean transit, boolean isFinal) {
		// An empty reply leaves any routes already listed in place.
		if (responseRouteSelection == null || responseRouteSelection.getRoutes() == null || responseRouteSelection.getRoutes().isEmpty()) {
			if (isFinal) {
				Toast.makeText(this, getString(R.string.No_route_found), Toast.LENGTH_LONG).show();
			}
			return;
		}
		isTransitMode = transit;
		routes = responseRouteSelection.getRoutes();
		routeChoices.clear();
		for (Routes route : routes) {
			routeChoices.add(getString(R.string.Route_choice, route.getTravelTimeMins(), route.getLengthKM()));
		}
		routesAdapter.notifyDataSetChanged();
		// A new reply may have fewer routes. With route 2 selected and 2 routes returned, the
		// choice falls back to 0.
		if (selectedRoute >= routes.size()) {
			selectedRoute = 0;
		}
		routesListView.setItemChecked(selectedRoute, true);
		drawSelectedRoute();
	}

	/**
	 * Only route polylines and transit markers are cleared; the destination and waypoint markers
	 * stay.
	 */
	private void clearRoutes() {
		routes = new ArrayList<Routes>();
		routeChoices.clear();
		routesAdapter.notifyDataSetChanged();
		selectedRoute = 0;
		MapUtilities.clearPolylines(activity, CurrentMapObjects.getInstance().getRouteSelectionPolylines());
		MapUtilities.clearMarkers(activity, CurrentMapObjects.getInstance().getTransitDetailMarkers());
	}

	private void drawSelectedRoute() {
		// Needs a non-empty routes list and an in-range selectedRoute, which showRoutesNow and the
		// list's click handler provide.
		Routes route = routes.get(selectedRoute);
		// The old polylines are removed first, so only the selected route is on the map.
		MapUtilities.clearPolylines(activity, CurrentMapObjects.getInstance().getRouteSelectionPolylines());
		MapUtilities.drawPolylines(activity, mapView, route.getPolylines(), CurrentMapObjects.getInstance().getRouteSelectionPolylines(), false, true, false);
		MapUtilities.zoomPanIntoMap(activity, mapView, route.getPolylines());
		// Drive-transit routes get their stop markers even in drive mode.
		if (isTransitMode || route.getRouteType() == CurrentRoute.TYPE_DRIVE_TRANSIT) {
			MapUtilities.drawTransitDetailMarkers(activity, mapView, route.getLegsInstructions());
		}
	}

	private LatLng currentLatLng() {
		Location location = CurrentLocation.getInstance().getCurrentLocation();
		// Null when no location is known yet; start or end is then passed on as null.
		return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
	}

	/** Starts the chosen route; ActivateRouteTask goes back to the map once it is active. */
	private void startRoute() {
		if (routes.isEmpty()) {
			return;
		}
		// A missing profile means the current location, with an empty address.
		LatLng start = startProfile != null ? new LatLng(startProfile.getLat(), startProfile.getLog()) : currentLatLng();
		LatLng end = destinationProfile != null ? new LatLng(destinationProfile.getLat(), destinationProfile.getLog()) : currentLatLng();
		String startAddress = startProfile != null ? startProfile.toString() : "";
		String destinationAddress = destinationProfile != null ? destinationProfile.toString() : "";
		new ActivateRouteTask(activity, startAddress, destinationAddress, routes.get(selectedRoute), false, start, end, isTransitMode).execute();
	}

	private void askName(int hint, final boolean isRoute) {
		final EditText nameEditText = new EditText(this);
		nameEditText.setHint(hint);
		// Prefilled with the destination's name, which the user may edit.
		nameEditText.setText(destinationProfile != null ? destinationProfile.toString() : "");
		new AlertDialog.Builder(this)
				.setView(nameEditText)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = nameEditText.getText().toString().trim();
						if (isRoute) {
							ClickStreamV2.logEvent(ClickStreamV2.Route_Finder_Save_Route_Save, "Name:", name);
							saveRoute(name, routes.get(selectedRoute));
						} else {
							ClickStreamV2.logEvent(ClickStreamV2.Route_Finder_Save_Destination_Save, "Name:", name);
							saveDestination(name);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/** Saves the route under the given name, then reloads the saved routes. */
	private void saveRoute(final String name, final Routes route) {
		// ServerDelegate is called off the UI thread; showSaved brings the toast back to it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean saved = false;
				try {
					// Success means addProfile returned a value. The favourites are reloaded even
					// when it returned null, but not when it threw.
					saved = ServerDelegate.addProfile(name, route, false, false) != null;
					CurrentFavouriteLists.getInstance().updateFavouriteRoutes(getApplicationContext(), 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any exception counts as not saved.
				showSaved(saved ? R.string.Route_saved : R.string.Not_saved);
			}
		}).start();
	}

	/** Saves the destination under the given name, then reloads the saved destinations. */
	private void saveDestination(final String name) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean saved = false;
				try {
					saved = ServerDelegate.editDestination(null, name, destinationProfile) != null;
					CurrentFavouriteLists.getInstance().updateFavouriteDestinations(getApplicationContext(), 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				showSaved(saved ? R.string.Destination_saved : R.string.Not_saved);
			}
		}).start();
	}

	private void showSaved(final int message) {
		// Both save threads end here, and the toast has to be shown on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, getString(message), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
