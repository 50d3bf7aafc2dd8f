/*
 * Shows one car pool lot that arrives as JSON in the "PoiJson" intent extra. onCreate binds the
 * views first, then turns the JSON into a Poi, fills the text rows from it, centres a fixed map on
 * it and wires the buttons. initPoi must run before the other setup steps, because they all read
 * poi. The drive button checks connectivity and current location before it builds a
 * DestinationProfile, opens RouteFinderActivity and starts the route search in RouteManager. The
 * park and ride button opens WebViewActivity with the lot's name and URL.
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

public class CarPoolLotDetailsActivity extends FragmentActivity {

    /**
     * Same object as this, kept so the anonymous click listeners can pass the activity as a parent
     * or Context without qualifying this.
     */
    private FragmentActivity activity;
    private GoogleMap mapView;
    /**
     * Stays null until initPoi runs; every later setup step and click handler dereferences it.
     */
    private Poi poi;

    private ImageView backButton;
    private Button parkAndRideButton;
    private Button driveButton;
    private TextView titleTextView;
    private TextView enterLotFromTextView;
    private TextView freeSpacesTextView;
    private TextView transitTextView;
    private TextView maxCapacityTextView;


    // Context
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilities.keepScreenOn(this);
        setContentView(com.ixbenix.ta.android.R.layout.activity_car_pool_lot_details);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        context = this;
        activity = this;

        titleTextView = (TextView) findViewById(R.id.tv_title);
        enterLotFromTextView = (TextView) findViewById(R.id.tv_enter_lot_from);
        freeSpacesTextView = (TextView) findViewById(R.id.tv_free_space);
        transitTextView = (TextView) findViewById(R.id.tv_transit);
        maxCapacityTextView = (TextView) findViewById(R.id.tv_max_capacity);

        backButton = (ImageView) findViewById(R.id.btn_back);
        driveButton = (Button) findViewById(R.id.btn_drive);
        parkAndRideButton = (Button) findViewById(R.id.btn_park_and_ride);

        // Order matters: initPoi fills poi, which initCarPoolLotInfo, setupMapIfNeeded and the
        // button handlers all need.
        initPoi();
        initCarPoolLotInfo();
        setupMapIfNeeded();
        setupBackButton();
        setupDriveButton();
        setupParkAndRideButton();
    }

    @Override
    protected void onResume () {
        // Registers this screen as the app's current activity on each resume, not just on create,
        // so it is updated again after returning from another screen.
        TAContext.setCurrentActivity(this);
        super.onResume();
    }

    /**
     * Method to initialize Car Pool Lot information related to the POI object.
     */
    private void initCarPoolLotInfo() {
        titleTextView.setText(poi.getName());

        // Each row looks up the lot's extra attribute map by a string key and adds a localized
        // label, so a lookup that returns null shows as, for example, "Transit: null".
        enterLotFromTextView.setText(getString(R.string.Enter_Lot_From) + ": " + poi.getExtraPOIAttrsHashMap().get("30"));
        freeSpacesTextView.setText(getString(R.string.Barrier_Free_Space) + ": " + poi.getExtraPOIAttrsHashMap().get("32"));
        transitTextView.setText(getString(R.string.Transit) + ": " + poi.getExtraPOIAttrsHashMap().get("33"));
        // The capacity row gets only the raw attribute value, with no label prefix.
        maxCapacityTextView.setText(poi.getExtraPOIAttrsHashMap().get("31"));
    }

    /**
     * Method to initialize the POI object to store information about the Park and Ride lot.
     */
    private void initPoi() {
        Gson gson = new Gson();
        // The caller must put the lot under "PoiJson" as JSON whose field names match Poi, because
        // Gson fills fields by name.
        poi = gson.fromJson(getIntent().getStringExtra("PoiJson"), Poi.class);
    }

    /**
     * Method to set up the MapView, and add a marker, then center the map on the Car Pool lot.
     */
    private void setupMapIfNeeded() {
        // Check that the map is not already created
        if (mapView == null) {
            // Get map from map fragment
            mapView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getExtendedMap();

            // Disable all gestures on the map
            mapView.getUiSettings().setAllGesturesEnabled(false);

            // Add marker on the map
            MarkerOptions markerOptions = new MarkerOptions();
            // The marker and the camera both use the lot's coordinates, so the pin sits at the
            // centre of the view at zoom level 12, and gestures are turned off so it stays there.
            markerOptions.position(new LatLng(poi.getLat(), poi.getLng()));
            mapView.addMarker(markerOptions);

            // Move the camera to a zoom level
            mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poi.getLat(), poi.getLng()), 12));
        }
    }

    /**
     * Method to set up the back button
     */
    private void setupBackButton() {
        // SRC_ATOP paints white only over the icon's opaque pixels, so the arrow shape is kept.
        backButton.setColorFilter(getResources().getColor(com.ixbenix.ta.android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Logs the in-app back press under the "Venue Details" event name before closing
                // the screen.
                ClickStreamV2.logEvent("Venue Details - [Back]", "Pressed From:", "App");
                finish();
            }
        });
    }

    /**
     * Method to set up the Park and Ride button functionality.
     */
    private void setupParkAndRideButton() {
        parkAndRideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WebViewActivity reads the "title" and "url" extras; the URL comes straight from
                // the lot data.
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("title", poi.getName());
                intent.putExtra("url", poi.getUrl());
                startActivity(intent);
            }
        });
    }

    /**
     * Method to setup the drive button
     */
    private void setupDriveButton() {
        driveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: no connectivity shows a dialog, then a missing current
                // location shows a toast, and only when both pass does the route search start.
                if (InternetUtilities.hasInternetConnectivity() == false) {
                    Utilities.showInternetConnectionDialog(activity);
                } else if (CurrentLocation.getInstance().getCurrentLocation() == null) {
                    Toast.makeText(TAContext.getAppContext(), getString(R.string.Current_location_cannot_be_found__Turn_On_your_GPS_Location_Services), Toast.LENGTH_SHORT).show();
                } else {
                    searchForRoute();
                }
            }
        });
    }

    /**
     * Method to start searching for route for drive preference
     */
    protected void searchForRoute() {

        // Copies the lot into a DestinationProfile: the numeric id becomes a string, and the car
        // pool flag is set to true.
        DestinationProfile destinationProfile = new DestinationProfile();
        destinationProfile.setDestination_id(String.valueOf(poi.getId()));
        destinationProfile.setName(poi.getName());
        destinationProfile.setAddress(poi.getAddress());
        destinationProfile.setLat(poi.getLat());
        destinationProfile.setLog(poi.getLng());
        destinationProfile.setIsCarPool(true);

        // Load activity UI
        Intent intent = new Intent(context, RouteFinderActivity.class);
        // These extras tell RouteFinderActivity to preselect driving and hide its mode toggles,
        // and pass it the destination.
        intent.putExtra("DriveSelected", true);
        intent.putExtra("HideToggleButtons", true);
        intent.putExtra("DestinationProfile", destinationProfile);
        startActivity(intent);

        // The route search starts after the route screen is launched; the avoid toll and avoid
        // highway flags come from configuration and default to false.
        RouteManager.getInstance().startGettingRouteSelectionsThread(
                activity,
                null,
                destinationProfile,
                TAConfigurations.getConfigurations().getBoolean("RouteOptionsAvoidToll", false),
                TAConfigurations.getConfigurations().getBoolean("RouteOptionsAvoidHighway", false),
                null);
    }

}
