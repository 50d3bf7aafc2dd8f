/*
 * Shows the details of one parking lot, passed in the launching intent as a serialized EgxParking,
 * as text fields, a still map with a marker, and three buttons. onCreate loads the layout, reads
 * the extra, binds every view to a field and then runs the setup methods, which read those fields.
 * The drive button checks connectivity and the current location before searchForRoute turns the
 * lot into a DestinationProfile. That profile is handed both to RouteFinderActivity and to
 * RouteManager's route-options thread. Back logs an analytics event and closes, and onResume
 * records this screen as TAContext's current activity.
 */
package com.ixbenix.ta.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.cache.CurrentLocation;
import com.ixbenix.ta.android.json.DestinationProfile;
import com.ixbenix.ta.android.json.EgxParking;
import com.ixbenix.ta.android.managers.RouteManager;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.InternetUtilities;
import com.ixbenix.ta.android.utilities.Utilities;

import java.util.List;

public class ParkingProfile extends FragmentActivity {

	/**
	 * Both context and activity point at this instance; the anonymous click listeners and
	 * searchForRoute use them, since inside a listener "this" is the listener.
	 */
	private Context context;
	private FragmentActivity activity;
	private TextView titleTextView;
	private TextView parkingAddressTextView;
	private TextView parkingIdTextView;
	private TextView parkingRateTextView;
	private TextView parkingTypeTextView;
	private TextView parkingCapacityTextView;
	private TextView parkingHeightTextView;
	private TextView paymentOptionsTextView;
	private TextView paymentMethodsTextView;
	private Button driveButton;
	private Button seeLotDetailsButton;
	private WebView seeLotDetailsWebView;
	private ImageView backButton;
	private GoogleMap mapView;
	/**
	 * Set once in onCreate from the "egxParking" extra and read by every setup method and by
	 * searchForRoute.
	 */
	private EgxParking parking;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // make the screen stays awake on user activity
        Utilities.keepScreenOn(this);

        // Must run before the findViewById calls below, which would otherwise return null and make
        // every setup method fail.
        setContentView(R.layout.activity_egx_parking_profile);

        // The extra may be missing, so parking can be null; the info and map setups skip it, and
        // so do the drive and lot details buttons when tapped.
        parking = (EgxParking) getIntent().getSerializableExtra("egxParking");
        
        context = this;
        activity = this;

        titleTextView = (TextView) findViewById(R.id.tv_title);
        parkingAddressTextView = (TextView) findViewById(R.id.tv_parking_address);
        parkingIdTextView = (TextView) findViewById(R.id.tv_parking_id);
        parkingRateTextView = (TextView) findViewById(R.id.tv_parking_rate);
        parkingTypeTextView = (TextView) findViewById(R.id.tv_parking_type);
        parkingCapacityTextView = (TextView) findViewById(R.id.tv_parking_capacity);
        parkingHeightTextView = (TextView) findViewById(R.id.tv_parking_height);
        paymentOptionsTextView = (TextView) findViewById(R.id.tv_parking_payment_options);
        paymentMethodsTextView = (TextView) findViewById(R.id.tv_parking_payment_methods);
        backButton = (ImageView) findViewById(R.id.btn_back);
        driveButton = (Button) findViewById(R.id.btn_drive);
        seeLotDetailsButton = (Button) findViewById(R.id.btn_see_lot_details);
        seeLotDetailsWebView = (WebView) findViewById(R.id.wv_see_lot_details);
        
        // The setup calls come after all views are bound because each dereferences its view
        // fields; for example, setupBackButton calls methods on backButton straight away.
        setupParkingInfo();
        setupMapView();
        setupBackButton();
        setupDriveButton();
        setupSeeLotDetailsButton();
    }	
	
    private void setupParkingInfo() {
    	if (parking != null) {
    		// The title and the id line share the same text, so a lot with id 42 shows "Carpark
    		// 42" in both.
    		titleTextView.setText("Carpark " + parking.getId());
    		parkingAddressTextView.setText(parking.getAddress());
    		parkingIdTextView.setText("Carpark " + parking.getId());
    		parkingRateTextView.setText(parking.getRate());
    		parkingTypeTextView.setText(parking.getType());
    		// Units are appended to the raw values, so a capacity of 250 and a height of 2.1 read
    		// "250 Spaces" and "2.1 metres".
    		parkingCapacityTextView.setText(parking.getCapacity() + " Spaces");
    		parkingHeightTextView.setText(parking.getHeight() + " metres");
    		
    		List<String> paymentOptions = parking.getPaymentOptions();
    		// A null or empty list leaves the text view as the layout set it.
    		if (paymentOptions != null && paymentOptions.size() > 0) {
        		StringBuilder paymentOptionsStringBuilder = new StringBuilder();
        		for (int i = 0; i < paymentOptions.size(); i++) {
        			// The comma goes before each item except the first and has no space after it,
        			// so ["Cash", "Card"] becomes "Cash,Card".
        			if (paymentOptionsStringBuilder.length() > 0) {
        				paymentOptionsStringBuilder.append(",");
        			}
        			paymentOptionsStringBuilder.append(paymentOptions.get(i));	
				}
        		paymentOptionsTextView.setText(paymentOptionsStringBuilder.toString());	
    		}

    		List<String> paymentMethods = parking.getPaymentMethods();
    		// Built the same way as the payment options: null or empty leaves the view alone, and
    		// items are joined by bare commas.
    		if (paymentMethods != null && paymentMethods.size() > 0) {
        		StringBuilder paymentMethodsStringBuilder = new StringBuilder();
        		for (int i = 0; i < paymentMethods.size(); i++) {
        			if (paymentMethodsStringBuilder.length() > 0) {
        				paymentMethodsStringBuilder.append(",");
        			}
        			paymentMethodsStringBuilder.append(paymentMethods.get(i));	
				}
        		paymentMethodsTextView.setText(paymentMethodsStringBuilder.toString());	
    		}
    	}
    }
	
    private void setupMapView() {
		//setup google map
		if(mapView == null && parking != null) {
			// The fragment at R.id.mapView is cast to the maps-extensions SupportMapFragment,
			// whose getExtendedMap returns the map used here.
			mapView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getExtendedMap();
			// With every gesture turned off the map is a fixed preview that cannot be panned or
			// zoomed.
			mapView.getUiSettings().setAllGesturesEnabled(false);
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(new LatLng(parking.getLatitude(), parking.getLongitude()));
			mapView.addMarker(markerOptions);
			// The camera is centred on the same coordinates as the marker, at zoom level 12.
			mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(parking.getLatitude(), parking.getLongitude()), 12));
		}
    }
	
    private void setupBackButton() {
    	// SRC_ATOP tints the back icon's opaque pixels white and keeps its transparency.
    	backButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
    	backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickStreamV2.logEvent("Venue Details - [Back]", "Pressed From:", "App");
				finish();
			}
		});
    }
    
    private void setupDriveButton() {
    	driveButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    	    	// Connectivity is checked first; when it is missing only the dialog is shown and
    	    	// no location check or route search runs.
    	    	if(!InternetUtilities.hasInternetConnectivity())
    	    	{
    	    		// Check internet connectivity
    				Utilities.showInternetConnectionDialog(activity);
    	    	}
    	    	else
    	    	{   		
    		    	// A route needs a starting point, so with no cached location the user gets a
    		    	// toast and no search starts.
    		    	if(CurrentLocation.getInstance().getCurrentLocation() == null)
    		    		Toast.makeText(TAContext.getAppContext(), getString(R.string.Current_location_cannot_be_found__Turn_On_your_GPS_Location_Services), Toast.LENGTH_SHORT).show();
    		    	else
    		    	{
    		    		searchForRoute();
    		    	}
    		    	}
    		    }
    	});
    }
    
    private void setupSeeLotDetailsButton() {
    	seeLotDetailsButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if (parking == null) {
    				return;
    			}
    			// The lot's URL is handed to whatever app handles ACTION_VIEW for it.
    			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(parking.getUrl()));
    			startActivity(browserIntent);
    		}
    	});
    }
    
    /**
    * Search for a route between current location and a destination.
    */
   protected void searchForRoute() {
	   // searchForRoute is reached from the drive button without a parking check of its own, so
	   // this guard is what stops a null parking.
	   if (parking == null) {
		   return;
	   }
	   //Send in a destination profile
	   DestinationProfile destinationProfile = new DestinationProfile();
	   // The numeric id is stored as a string, and the address is used both as the destination's
	   // name and as its address.
	   destinationProfile.setDestination_id(String.valueOf(parking.getId()));
	   destinationProfile.setName(parking.getAddress());
	   destinationProfile.setAddress(parking.getAddress());
	   destinationProfile.setLat(parking.getLatitude());
	   // setLog receives the longitude.
	   destinationProfile.setLog(parking.getLongitude());
       //Search for this destination and show results in map
       Intent routeFinderIntent = new Intent(context, RouteFinderActivity.class);

       // show routes first
       routeFinderIntent.putExtra("DriveSelected", true);
       // These extras ask RouteFinderActivity to open on driving routes with its toggle buttons
       // hidden.
       routeFinderIntent.putExtra("HideToggleButtons", true);
       routeFinderIntent.putExtra("DestinationProfile", destinationProfile);
       // The route-finder screen is started first, and then the same DestinationProfile is passed
       // to RouteManager's route-options thread, with the avoid-toll and avoid-highway settings
       // both defaulting to false.
       startActivity(routeFinderIntent);

       // get route options
       RouteManager.getInstance().startGettingRouteSelectionsThread(activity, null, destinationProfile, TAConfigurations.getConfigurations().getBoolean("RouteOptionsAvoidToll", false), TAConfigurations.getConfigurations().getBoolean("RouteOptionsAvoidHighway", false), null);
   }
    
	@Override
	protected void onResume() {
		// The screen registers itself with TAContext before super.onResume runs.
		TAContext.setCurrentActivity(this);
		super.onResume();
	}
}
