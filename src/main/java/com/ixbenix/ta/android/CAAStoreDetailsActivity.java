/*
 * Shows one point of interest passed in as JSON: its name, address and description, a fixed map
 * with a single marker at its position, and a Drive button that starts route finding to it.
 * onCreate finds the views and decodes the point first, because the text fields, the map and the
 * route request all read it. It then fills the text and map and wires the two buttons. Drive
 * checks connectivity and the current location before building a destination from the point and
 * starting both the route screen and the route lookup.
 */
package com.ixbenix.ta.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.cache.CurrentLocation;
import com.ixbenix.ta.android.json.DestinationProfile;
import com.ixbenix.ta.android.json.Poi;
import com.ixbenix.ta.android.managers.RouteManager;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.InternetUtilities;
import com.ixbenix.ta.android.utilities.Utilities;

public class CAAStoreDetailsActivity extends FragmentActivity {

	private ImageView backButton;
	private TextView titleTextView;
	private TextView tvName;
	private TextView tvAddress;
	private TextView tvDescription;
	private GoogleMap mapView;
	private Button driveButton;
	
	private Context context;
	private FragmentActivity activity;
	/**
	 * Decoded from the "PoiJson" extra in initPoi; read by every later setup step and by
	 * searchForRoute.
	 */
	private Poi poi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utilities.keepScreenOn(this);
		setContentView(R.layout.activity_caa_store_details);
		setVolumeControlStream(AudioManager.STREAM_MUSIC); 

		context = this;
		activity = this;
		titleTextView = (TextView) findViewById(R.id.tv_title);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvDescription = (TextView) findViewById(R.id.tv_description);
		backButton = (ImageView) findViewById(R.id.btn_back);
		driveButton = (Button) findViewById(R.id.btn_drive);

		// Must come first, since each of the following calls reads poi.
		initPoi();
		initCarPoolLotInfo();
		setupMapIfNeeded();
		setupBackButton();
		setupDriveButton();
	}

	@Override
	protected void onResume() {
		TAContext.setCurrentActivity(this);
		super.onResume();
	}
	
	private void initCarPoolLotInfo() {
		titleTextView.setText(poi.getName());
		tvName.setText(poi.getName());
		// Semicolons in the stored address become line breaks, so "1 Main St;Springfield" shows on
		// two lines.
		tvAddress.setText(poi.getAddress().replace(";", "\r\n"));
		tvDescription.setText(poi.getDescription());
		
	}
	
	private void initPoi() {
		Gson gson = new Gson();
		poi = gson.fromJson(getIntent().getStringExtra("PoiJson"), Poi.class);
	}

	private void setupMapIfNeeded() {
		// The null check means a repeated call adds no second marker.
		if (mapView == null) {
			// Try to obtain the map from the SupportMapFragment.
			mapView = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapView)).getExtendedMap();
			// With gestures off, the map is a fixed preview centred on the point at zoom 12.
			mapView.getUiSettings().setAllGesturesEnabled(false);
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(new LatLng(poi.getLat(), poi.getLng()));
			mapView.addMarker(markerOptions);
			mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(poi.getLat(), poi.getLng()), 12));
			mapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				// Returning true consumes the marker click, so the map's default reaction of
				// showing an info window and moving the camera does not happen.
				@Override
				public boolean onMarkerClick(Marker marker) {
					return true;
				}
			});
		}
	}

	private void setupBackButton() {
		backButton.setColorFilter(getResources().getColor(R.color.white),
				PorterDuff.Mode.SRC_ATOP);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Log the Clickstream event.
				ClickStreamV2.logEvent("Venue Details - [Back]",
						"Pressed From:", "App");
				finish();
			}
		});
	}
	
	private void setupDriveButton() {
		driveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: no internet shows a dialog, no known location shows a short
				// toast, and the route search starts only when both are available.
				if (!InternetUtilities.hasInternetConnectivity()) {
					Utilities.showInternetConnectionDialog(activity);
				} else if (CurrentLocation.getInstance().getCurrentLocation() == null) {
					Toast.makeText(TAContext.getAppContext(), 
							getString(R.string.Current_location_cannot_be_found__Turn_On_your_GPS_Location_Services),
							Toast.LENGTH_SHORT).show();
				} else {
					searchForRoute();
				}
			}
		});
	}
	
	/**
	 * Builds the destination from the point (id as a string, name, address, latitude and
	 * longitude, car pool off). It opens the route screen with driving preselected and its toggles
	 * hidden, then starts the route lookup thread with the saved avoid-toll and avoid-highway
	 * settings, each false when unset.
	 */
	protected void searchForRoute() {
		DestinationProfile destinationProfile = new DestinationProfile();
		destinationProfile.setDestination_id(String.valueOf(poi.getId()));
		destinationProfile.setName(poi.getName());
		destinationProfile.setAddress(poi.getAddress());
		destinationProfile.setLat(poi.getLat());
		destinationProfile.setLog(poi.getLng());
		destinationProfile.setIsCarPool(false);
		
		Intent intent = new Intent(context, RouteFinderActivity.class);
		intent.putExtra("DriveSelected", true);
		intent.putExtra("HideToggleButtons", true);
		intent.putExtra("DestinationProfile",  destinationProfile);
		startActivity(intent);
		
		RouteManager.getInstance().startGettingRouteSelectionsThread(
				activity, 
				null, 
				destinationProfile, 
				TAConfigurations.getConfigurations().getBoolean("RouteOptionsAvoidToll", false),
				TAConfigurations.getConfigurations().getBoolean("RouteOptionsAvoidHighway", false), 
				null);
	}

}
