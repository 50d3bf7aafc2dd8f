/*
 * Lets the user pick which of four Alberta regions to follow, keeping each choice as a boolean in
 * TAConfigurations under the row view's id written as a decimal string. While
 * EnableRegionSelection is true and a location is known, onCreate first overwrites all four
 * choices with whether that location falls in each region's hard-coded box. Each row then shows
 * its stored state and flips and saves it on tap. finish and onBackPressed only close the screen
 * once EnableRegionSelection is false or the intent action is "settings". On closing, a background
 * thread stores the selected region numbers and registers or unregisters push notifications
 * through GcmManager. The other lifecycle methods report analytics sessions, and onDestroy starts
 * the road-camera service when that feature is enabled.
 */
package com.ixbenix.ta.android;

import android.content.Context;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.cache.CurrentLocation;
import com.ixbenix.ta.android.managers.GcmManager;
import com.ixbenix.ta.android.managers.TrafficCameraManager;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Logger;
import com.ixbenix.ta.android.utilities.Utilities;

public class RegionSelectionActivity extends FragmentActivity {

	/**
	 * Captured by the push-notification threads started in finish and onBackPressed, which pass it
	 * to GcmManager.
	 */
	Context context;
	/**
	 * Each row's selected flag holds that region's current choice; the checkbox image only mirrors
	 * it, and the closing threads read the flag.
	 */
	LinearLayout regionSelectionCentralAlberta;
	LinearLayout regionSelectionNorthernAlberta;
	LinearLayout regionSelectionSouthernAlberta;
	LinearLayout regionSelectionRockies;
	TextView regionSelectionCentralAlbertaTextView;
	TextView regionSelectionNorthernAlbertaTextView;
	TextView regionSelectionSouthernAlbertaTextView;
	TextView regionSelectionRockiesTextView;
	ImageView regionSelectionCentralAlbertaCheckbox;
	ImageView regionSelectionNorthernAlbertaCheckbox;
	ImageView regionSelectionSouthernAlbertaCheckbox;
	ImageView regionSelectionRockiesCheckbox;
	Button beginUsingAmaRoadReporterButton;
    private ImageView backButton;
    
    /**
     * The analytics session hooks come in pairs: resume with pause, and start with stop.
     */
    @Override
	protected void onResume() {
		super.onResume();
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
        // make the screen stays awake on user activity
        Utilities.keepScreenOn(this);
		setContentView(R.layout.activity_region_selection);
		
        // set volume control to music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

		regionSelectionCentralAlberta = (LinearLayout) findViewById(R.id.region_central_alberta);
		regionSelectionNorthernAlberta = (LinearLayout) findViewById(R.id.region_northern_alberta);
		regionSelectionSouthernAlberta = (LinearLayout) findViewById(R.id.region_southern_alberta);
		regionSelectionRockies = (LinearLayout) findViewById(R.id.region_rockies);
		regionSelectionCentralAlbertaTextView = (TextView) findViewById(R.id.tv_region_central_alberta);
		regionSelectionNorthernAlbertaTextView = (TextView) findViewById(R.id.tv_region_northern_alberta);
		regionSelectionSouthernAlbertaTextView = (TextView) findViewById(R.id.tv_region_southern_alberta);
		regionSelectionRockiesTextView = (TextView) findViewById(R.id.tv_region_rockies);
		regionSelectionCentralAlbertaCheckbox = (ImageView) findViewById(R.id.region_central_alberta_checkbox);
		regionSelectionNorthernAlbertaCheckbox = (ImageView) findViewById(R.id.region_northern_alberta_checkbox);
		regionSelectionSouthernAlbertaCheckbox = (ImageView) findViewById(R.id.region_southern_alberta_checkbox);
		regionSelectionRockiesCheckbox = (ImageView) findViewById(R.id.region_rockies_checkbox);
		
		// EnableRegionSelection defaults to true, so on a first run with a known location the
		// stored choices are preset from the location, replacing any earlier ones.
		if (TAConfigurations.getConfigurations().getBoolean("EnableRegionSelection", true) && CurrentLocation.getInstance().getCurrentLocation() != null) {
			// While region selection is enabled and the user's location is known, preselect the regions containing it.
			// Hardcoded bounds for the 4 regions in Alberta.
			LatLngBounds.Builder regionCentralAlberta = new LatLngBounds.Builder();
			// Each builder gets two corners, and build returns the smallest box holding both. The
			// boxes can overlap: Central and Northern both cover latitudes 54.568147 to 54.669926
			// within their shared longitudes, so a location there selects both regions. A location
			// outside all four boxes deselects every region.
			regionCentralAlberta.include(new LatLng(51.994252, -114.944144));
			regionCentralAlberta.include(new LatLng(54.669926, -110.022269));
			
			LatLngBounds.Builder regionNorthernAlberta = new LatLngBounds.Builder();
			regionNorthernAlberta.include(new LatLng(54.568147, -120.041800));
			regionNorthernAlberta.include(new LatLng(58.787479, -110.066214));

			LatLngBounds.Builder regionSouthernAlberta = new LatLngBounds.Builder();
			regionSouthernAlberta.include(new LatLng(49.076639, -115.119925));
			regionSouthernAlberta.include(new LatLng(51.926554, -110.022269));

			LatLngBounds.Builder regionRockies = new LatLngBounds.Builder();
			regionRockies.include(new LatLng(49.004621, -120.107718));
			regionRockies.include(new LatLng(54.669926, -115.097952));

			// Each test writes true or false, so after this block all four regions have an
			// explicit stored value.
			if (regionCentralAlberta.build().contains(new LatLng(CurrentLocation.getInstance().getCurrentLocation().getLatitude(), CurrentLocation.getInstance().getCurrentLocation().getLongitude()))) {
				// The key is the row's view id, so the stored choice stays tied to that layout id.
				TAConfigurations.setBoolean(Integer.toString(regionSelectionCentralAlberta.getId()), true);
			} else {
				TAConfigurations.setBoolean(Integer.toString(regionSelectionCentralAlberta.getId()), false);
			}
			
			if (regionNorthernAlberta.build().contains(new LatLng(CurrentLocation.getInstance().getCurrentLocation().getLatitude(), CurrentLocation.getInstance().getCurrentLocation().getLongitude()))) {
				TAConfigurations.setBoolean(Integer.toString(regionSelectionNorthernAlberta.getId()), true);
			} else {
				TAConfigurations.setBoolean(Integer.toString(regionSelectionNorthernAlberta.getId()), false);
			}
			
			if (regionSouthernAlberta.build().contains(new LatLng(CurrentLocation.getInstance().getCurrentLocation().getLatitude(), CurrentLocation.getInstance().getCurrentLocation().getLongitude()))) {
				TAConfigurations.setBoolean(Integer.toString(regionSelectionSouthernAlberta.getId()), true);
			} else {
				TAConfigurations.setBoolean(Integer.toString(regionSelectionSouthernAlberta.getId()), false);
			}
			
			if (regionRockies.build().contains(new LatLng(CurrentLocation.getInstance().getCurrentLocation().getLatitude(), CurrentLocation.getInstance().getCurrentLocation().getLongitude()))) {
				TAConfigurations.setBoolean(Integer.toString(regionSelectionRockies.getId()), true);
			} else {
				TAConfigurations.setBoolean(Integer.toString(regionSelectionRockies.getId()), false);
			}
		}

		// setup checkbox with selection inflated from configuration
		setupCheckbox(regionSelectionCentralAlberta, regionSelectionCentralAlbertaCheckbox, TAConfigurations.getConfigurations().getBoolean(Integer.toString(regionSelectionCentralAlberta.getId()), true), regionSelectionCentralAlbertaTextView.getText().toString());
		// The default of true means a region with no stored value starts selected.
		setupCheckbox(regionSelectionNorthernAlberta, regionSelectionNorthernAlbertaCheckbox, TAConfigurations.getConfigurations().getBoolean(Integer.toString(regionSelectionNorthernAlberta.getId()), true), regionSelectionNorthernAlbertaTextView.getText().toString());
		setupCheckbox(regionSelectionSouthernAlberta, regionSelectionSouthernAlbertaCheckbox, TAConfigurations.getConfigurations().getBoolean(Integer.toString(regionSelectionSouthernAlberta.getId()), true), regionSelectionSouthernAlbertaTextView.getText().toString());
		setupCheckbox(regionSelectionRockies, regionSelectionRockiesCheckbox, TAConfigurations.getConfigurations().getBoolean(Integer.toString(regionSelectionRockies.getId()), true), regionSelectionRockiesTextView.getText().toString());

		// back button setup; hide back button unless opened from settings
		backButton = (ImageView) findViewById(R.id.btn_back);
		beginUsingAmaRoadReporterButton = (Button) findViewById(R.id.btn_begin_using_ama_road_reporter);
		// The action is compared to "settings" ignoring case; any other action, or none, takes the
		// first-run branch.
		if (getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase("settings")) {
			// opened from settings
			beginUsingAmaRoadReporterButton.setText(R.string.Save_Changes);
			
			// SRC_ATOP tints only the icon's opaque pixels white.
			backButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClickStreamV2.logEvent("Region Selection - [Back...]", "Pressed From:", "App");
					// The flag is cleared before finish is called so that finish's gate lets the
					// screen close.
					TAConfigurations.setBoolean("EnableRegionSelection", false);
					finish();
				}
			});
			
			// In settings mode the main button does the same as in first-run mode; only its label
			// changes, to Save Changes.
			beginUsingAmaRoadReporterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClickStreamV2.logEvent("Region Selection - [Begin using TA]");
					TAConfigurations.setBoolean("EnableRegionSelection", false);
					finish();
				}
			});
		} else {
			// INVISIBLE hides the back button but keeps its space in the layout, so on a first run
			// the main button is the only way out.
			backButton.setVisibility(View.INVISIBLE);
			
			beginUsingAmaRoadReporterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClickStreamV2.logEvent("Region Selection - [Begin using TA]");
					// Clearing the flag here is what lets the overridden finish close the screen
					// on a first run, and it also stops later launches from presetting regions by
					// location.
					TAConfigurations.setBoolean("EnableRegionSelection", false);
					finish();
				}
			});
		}
	}

	/**
	 * Sets the row's initial selected state and checkbox visibility, then attaches a listener that
	 * flips the state and saves it right away. Nothing is collected later, because each tap writes
	 * straight to TAConfigurations.
	 */
	private void setupCheckbox(final LinearLayout regionSelection, final ImageView regionSelectionCheckbox, boolean isSelected, final String regionName) {
		regionSelection.setSelected(isSelected);
		if (isSelected) {
			regionSelectionCheckbox.setVisibility(View.VISIBLE);
		} else {
			regionSelectionCheckbox.setVisibility(View.INVISIBLE);
		}
		
		// toggle on click
		regionSelection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row's selected flag is both read and written here, so the checkbox
				// visibility always follows it.
				if (regionSelection.isSelected()) {
					regionSelectionCheckbox.setVisibility(View.INVISIBLE);
					regionSelection.setSelected(false);
				} else {
					regionSelectionCheckbox.setVisibility(View.VISIBLE);
					regionSelection.setSelected(true);
				}
				
				// The log is written after the toggle, so "Enabled:" carries the new state.
				ClickStreamV2.logEvent("Region Selection - [" + regionName + "]", "Enabled:", regionSelection.isSelected());
				
				// save config
				TAConfigurations.setBoolean(Integer.toString(regionSelection.getId()), regionSelection.isSelected());
			}
		});
	}
	
	/**
	 * When the gate fails, finish does nothing and the activity stays open.
	 */
	@Override
	public void finish() {
		// only leave once region selection is done or when opened from settings
		if (!TAConfigurations.getConfigurations().getBoolean("EnableRegionSelection", true) || (getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase("settings"))) {
			// register or unregister push notifications off the main thread
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					// Push Notification is only available on 2.2 and up
	            	if(Build.VERSION.SDK_INT>=8) {
	            		// Both flags default to true; the region list is stored and registration
	            		// runs only when the feature and the user setting are both on.
	            		if (TAConfigurations.getConfigurations().getBoolean("EnableFeaturePushNotification", true)) {
							if (TAConfigurations.getConfigurations().getBoolean("EnablePushNotification", true)) {
								// The isSelected flags read here are the rows', where the toggle
								// stores its state. Selected regions are joined as numbers, for
								// example all four give "1:2:3:4:", and the trailing colon is
								// stripped to leave "1:2:3:4".
								TAConfigurations.setString("RegionSelections", ((regionSelectionCentralAlberta.isSelected() ? "1:" : "") + (regionSelectionNorthernAlberta.isSelected() ? "2:" : "") + (regionSelectionSouthernAlberta.isSelected() ? "3:" : "") + (regionSelectionRockies.isSelected() ? "4:" : "")).replaceAll(":$", ""));
				            	// RegionSelections is stored before GCM registration starts.
				            	Logger.d("C2DM", "register c2dm...");
								GcmManager.getInstance(context).registerGcm();
							} else {
					        	Logger.d("C2DM", "unregister c2dm...");
								GcmManager.getInstance(context).unregisterGcm();
							}
						}
	            	}
				}
			});
			// The thread is started and not awaited, so super.finish runs at once while the
			// storing and registration carry on in the background.
			t.start();
			
			super.finish();
		}
	}
	
	/**
	 * The same gate as finish applies, but the back key does not clear EnableRegionSelection, so
	 * on a first run it is ignored until a button clears the flag.
	 */
	@Override
	public void onBackPressed() {
		// only leave once region selection is done or when opened from settings
		if (!TAConfigurations.getConfigurations().getBoolean("EnableRegionSelection", true) || (getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase("settings"))) {
			ClickStreamV2.logEvent("Region Selection - [Back...]", "Pressed From:", "Device");
			
			// register or unregister push notifications off the main thread
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					// Push Notification is only available on 2.2 and up
	            	if(Build.VERSION.SDK_INT>=8) {
	            		if (TAConfigurations.getConfigurations().getBoolean("EnableFeaturePushNotification", true)) {
							if (TAConfigurations.getConfigurations().getBoolean("EnablePushNotification", true)) {
								// Builds the same colon-separated list as finish does; for
								// example, Central and Rockies alone give "1:4".
								TAConfigurations.setString("RegionSelections", ((regionSelectionCentralAlberta.isSelected() ? "1:" : "") + (regionSelectionNorthernAlberta.isSelected() ? "2:" : "") + (regionSelectionSouthernAlberta.isSelected() ? "3:" : "") + (regionSelectionRockies.isSelected() ? "4:" : "")).replaceAll(":$", ""));
				            	Logger.d("C2DM", "register c2dm...");
								GcmManager.getInstance(context).registerGcm();
							} else {
					        	Logger.d("C2DM", "unregister c2dm...");
								GcmManager.getInstance(context).unregisterGcm();
							}
						}
	            	}
				}
			});
			// Started without waiting, just as in finish, before the activity closes.
			t.start();
			
			super.onBackPressed();
		}
	}    
    
	@Override
	protected void onDestroy() {
		// The road-camera service starts only when EnableFeatureRoadCameras is set, since it
		// defaults to false.
		if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureRoadCameras", false))
			// start road cameras service API
			TrafficCameraManager.getInstance().start();
		
		super.onDestroy();
	}
}
