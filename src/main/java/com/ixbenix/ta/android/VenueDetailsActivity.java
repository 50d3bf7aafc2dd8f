/*
 * Shows the details of one venue that arrives as Poi JSON in the launching intent, and starts
 * route planning to it. onCreate reads the intent extras into fields, hides buttons whose venue
 * attributes are missing, and builds the access text. It also wires the drive, drive-plus-transit
 * and transit buttons. Each route button checks connectivity and location and may show a one-time
 * prompt. It then calls a select method that builds a DestinationProfile. Depending on the
 * "Search" extra and whether "ProfileJson" was supplied, that profile is either handed back to the
 * caller or used to open RouteFinderActivity and start a background route fetch.
 */
package com.ixbenix.ta.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.cache.CurrentLocation;
import com.ixbenix.ta.android.json.DestinationProfile;
import com.ixbenix.ta.android.json.GetPoisInfoResponse;
import com.ixbenix.ta.android.json.Poi;
import com.ixbenix.ta.android.json.PoiType;
import com.ixbenix.ta.android.managers.AdManager;
import com.ixbenix.ta.android.managers.RouteManager;
import com.ixbenix.ta.android.managers.TransitRouteManager;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.InternetUtilities;
import com.ixbenix.ta.android.utilities.Utilities;

/**
 * The select methods read the poi, search and existingDestinationProfile fields. They are only
 * valid after onCreate has filled those fields from the intent.
 */
public class VenueDetailsActivity extends FragmentActivity {
	
	/**
	 * Both context and activity are set to this same activity in onCreate. They exist so the
	 * anonymous listeners and dialogs can reach it without qualifying this.
	 */
	private Context context;
	private FragmentActivity activity;
	
    /**
     * Deserialized from the required "PoiJson" extra. Nearly every step of onCreate and the select
     * methods dereferences it, so a missing extra fails at the first attribute lookup.
     */
    private Poi poi;
    /**
     * Mode from the "Search" extra, -1 when absent. Only 0 and 1 lead to any action in the select
     * methods. With any other value they build a profile and then do nothing.
     */
    private int search;
	/**
	 * Only whether this is null is ever read. A non-null value makes mode 1 return a result
	 * instead of opening a new route finder.
	 */
	private DestinationProfile existingDestinationProfile;
	
	private ImageView backButton;
	private LinearLayout driveButton;
	private LinearLayout driveTransitButton;
	private LinearLayout transitButton;
	
	private Button eventSchedulerButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utilities.keepScreenOn(this);
		
		this.setContentView(R.layout.activity_venue_details);
		// Makes the hardware volume keys adjust media volume while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
		this.context = this;
		this.activity = this;
		
		this.backButton = (ImageView) this.findViewById(R.id.btn_back);
    	// SRC_ATOP paints white only where the icon has pixels, so its transparent outline is
    	// kept.
    	backButton.setColorFilter(this.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickStreamV2.logEvent("Venue Details - [Back]", "Pressed From:", "App");
				
				VenueDetailsActivity.this.finish();
			}
		});
		
		this.eventSchedulerButton = (Button) this.findViewById(R.id.btn_event_scheduler);
		this.eventSchedulerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					
		        // Fixed package of an external app that is launched if installed and otherwise
		        // opened in the store.
		        String packageName = "com.panamgames.panamgamesapp";
		        PackageManager packageManager = VenueDetailsActivity.this.getPackageManager();
		        if (packageManager.getLaunchIntentForPackage(packageName) == null)
		        {
		            //Go to market.
		            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		            startActivity(intent);
		        }
		        else
		        {
		            //Launch App
		            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
		            // The launched app receives a "venue" extra that is always an empty string
		            // here.
		            intent.putExtra("venue", "");
		            startActivity(intent);
		        }
		    
				
			}
		});
		
    	Gson gson = new Gson();

		this.search = this.getIntent().getIntExtra("Search", -1);
		this.poi = gson.fromJson(this.getIntent().getStringExtra("PoiJson"), Poi.class);
		// Only the presence of the extra is checked. A present extra is parsed even if its value
		// makes Gson return null.
		this.existingDestinationProfile =  this.getIntent().hasExtra("ProfileJson") ? 
				gson.fromJson(this.getIntent().getStringExtra("ProfileJson"), DestinationProfile.class) : null;
		
		TextView venueTitleTextView = (TextView) this.findViewById(R.id.tv_title);
		TextView venueCodeTextView = (TextView) this.findViewById(R.id.tv_venue_code);
		// The custom header font is applied to both title views only when the configured name is
		// non-empty. Otherwise the layout's font stays.
		if (!TAConfigurations.getConfigurations().getString("CustomHeaderFont", "").isEmpty()) {
			venueTitleTextView.setTypeface(Utilities.getTypeFace(this, TAConfigurations.getConfigurations().getString("CustomHeaderFont", "")));
			venueCodeTextView.setTypeface(Utilities.getTypeFace(this, TAConfigurations.getConfigurations().getString("CustomHeaderFont", "")));
		}
		
		TextView accessToVenueTextView = (TextView) this.findViewById(R.id.tv_access_to_venue);
		TextView accessToVenueDescriptionTextView = (TextView) this.findViewById(R.id.tv_access_to_venue_description);
		// Lets links inside the HTML description set below respond to taps.
		accessToVenueDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
		Button venueMapButton = (Button) this.findViewById(R.id.btn_venue_map);
		// The map button hides when attribute 1000110 is absent or empty. Unlike the checks for
		// 1000109 and the access text, the literal text "null" is not treated as missing here.
		if (poi.getExtraPOIAttrsHashMap().get("1000110") == null || poi.getExtraPOIAttrsHashMap().get("1000110").isEmpty()) {
			venueMapButton.setVisibility(View.GONE);
		}
		
		Button venueDetailsButton = (Button) this.findViewById(R.id.btn_venue_details);
		if (poi.getUrl() == null || poi.getUrl().isEmpty()) {
			venueDetailsButton.setVisibility(View.GONE);
		}

		Button reserveButton = (Button) this.findViewById(R.id.btn_reserve);
		// The reserve button hides when attribute 1000109 is absent, empty, or the text "null" in
		// any letter case. Otherwise its value is opened as the page URL.
		if (poi.getExtraPOIAttrsHashMap().get("1000109") == null || poi.getExtraPOIAttrsHashMap().get("1000109").equalsIgnoreCase("null") || poi.getExtraPOIAttrsHashMap().get("1000109").equalsIgnoreCase("")) {
			reserveButton.setVisibility(View.GONE);
		} else {
			reserveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent venueWebViewActivityIntent = new Intent(VenueDetailsActivity.this.getApplicationContext(), WebViewActivity.class); 
		            venueWebViewActivityIntent.putExtra("title", poi.getName() != null ? poi.getName() : "");
		            venueWebViewActivityIntent.putExtra("url", poi.getExtraPOIAttrsHashMap().get("1000109"));
		            VenueDetailsActivity.this.startActivity(venueWebViewActivityIntent);
				}
			});
		}
		
		// The listener is attached even when the button was hidden above. A GONE view cannot be
		// clicked, so it only fires when the attribute exists.
		venueMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent venueWebViewActivityIntent = new Intent(VenueDetailsActivity.this.getApplicationContext(), WebViewActivity.class); 
	            venueWebViewActivityIntent.putExtra("title", poi.getName() != null ? poi.getName() : "");
	            venueWebViewActivityIntent.putExtra("url", "file:///android_asset/images/"+ poi.getExtraPOIAttrsHashMap().get("1000110") +".jpg");
	            VenueDetailsActivity.this.startActivity(venueWebViewActivityIntent);
			}
		});
		
		venueDetailsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent venueWebViewActivityIntent = new Intent(VenueDetailsActivity.this.getApplicationContext(), WebViewActivity.class); 
	            venueWebViewActivityIntent.putExtra("title", poi.getName() != null ? poi.getName() : "");
	            venueWebViewActivityIntent.putExtra("url", poi.getUrl());
	            VenueDetailsActivity.this.startActivity(venueWebViewActivityIntent);
			}
		});
		
		this.driveButton = (LinearLayout) this.findViewById(R.id.btn_drive);
		
		this.driveTransitButton = (LinearLayout) this.findViewById(R.id.btn_drive_transit);
		
		this.transitButton = (LinearLayout) this.findViewById(R.id.btn_transit);
		
		// Builds an HTML bullet list from up to four attributes in a fixed order. Each value is
		// skipped when missing, empty or "null". Only the first bullet has no preceding <br/>. So
		// if only 1000107 is set to "Gate B", the text is "<br/>• Gate B" and renders with a
		// leading blank line.
		String accessToVenueString = "";
		if (poi.getExtraPOIAttrsHashMap().get("1000111") != null && !poi.getExtraPOIAttrsHashMap().get("1000111").equalsIgnoreCase("null") && !poi.getExtraPOIAttrsHashMap().get("1000111").equalsIgnoreCase("")) {
			accessToVenueString += "\u2022 " + poi.getExtraPOIAttrsHashMap().get("1000111");
		}
		if (poi.getExtraPOIAttrsHashMap().get("1000107") != null && !poi.getExtraPOIAttrsHashMap().get("1000107").equalsIgnoreCase("null") && !poi.getExtraPOIAttrsHashMap().get("1000107").equalsIgnoreCase("")) {
			accessToVenueString += "<br/>\u2022 " +  poi.getExtraPOIAttrsHashMap().get("1000107");
        }
		if (poi.getExtraPOIAttrsHashMap().get("1000113") != null && !poi.getExtraPOIAttrsHashMap().get("1000113").equalsIgnoreCase("null") && !poi.getExtraPOIAttrsHashMap().get("1000113").equalsIgnoreCase("")) {
			accessToVenueString += "<br/>\u2022 " + poi.getExtraPOIAttrsHashMap().get("1000113");
        }
		if (poi.getExtraPOIAttrsHashMap().get("1000106") != null && !poi.getExtraPOIAttrsHashMap().get("1000106").equalsIgnoreCase("null") && !poi.getExtraPOIAttrsHashMap().get("1000106").equalsIgnoreCase("")) {
			accessToVenueString += "<br/>\u2022 " + poi.getExtraPOIAttrsHashMap().get("1000106");
        }
		accessToVenueTextView.setText(Html.fromHtml(accessToVenueString));

		// The two description attributes are appended directly with no separator, so their HTML
		// must supply any spacing.
		String accessToVenueDescriptionString = "";
		if (poi.getExtraPOIAttrsHashMap().get("1000103") != null && !poi.getExtraPOIAttrsHashMap().get("1000103").equalsIgnoreCase("null") && !poi.getExtraPOIAttrsHashMap().get("1000103").equalsIgnoreCase("")) {
			accessToVenueDescriptionString += poi.getExtraPOIAttrsHashMap().get("1000103");
		}
		if (poi.getExtraPOIAttrsHashMap().get("1000112") != null && !poi.getExtraPOIAttrsHashMap().get("1000112").equalsIgnoreCase("null") && !poi.getExtraPOIAttrsHashMap().get("1000112").equalsIgnoreCase("")) {
			accessToVenueDescriptionString += poi.getExtraPOIAttrsHashMap().get("1000112");
        }
		accessToVenueDescriptionTextView.setText(Html.fromHtml(accessToVenueDescriptionString));
		
		// Connectivity is checked before location, and both checks return before the prompt flag
		// is read. A failed attempt therefore does not use up the one-time prompt.
		this.driveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!InternetUtilities.hasInternetConnectivity()) {
		    		Utilities.showInternetConnectionDialog(activity);
		    		return; 
		    	} else if (CurrentLocation.getInstance().getCurrentLocation() == null) {
					Toast.makeText(TAContext.getAppContext(), getString(R.string.Current_location_cannot_be_found__Turn_On_your_GPS_Location_Services), Toast.LENGTH_SHORT).show();	
					return;
				}

				// The flag defaults to true and is cleared before the dialog is shown, so the
				// prompt appears at most once while the stored flag stays false. The dialog's only
				// button is OK. Dismissing it any other way starts no route, even though the flag
				// is already cleared.
				if(TAConfigurations.getConfigurations().getBoolean("DisplayDrivePrompt", true)) {
					TAConfigurations.setBoolean("DisplayDrivePrompt", false);
		        	displayDrivePrompt();
		        } else {
		        	selectDriveButton();
		        }
			}
		});
		this.driveTransitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!InternetUtilities.hasInternetConnectivity()) {
		    		Utilities.showInternetConnectionDialog(activity);
		    		return; 
		    	} else if (CurrentLocation.getInstance().getCurrentLocation() == null) {
					Toast.makeText(TAContext.getAppContext(), getString(R.string.Current_location_cannot_be_found__Turn_On_your_GPS_Location_Services), Toast.LENGTH_SHORT).show();	
					return;
				}
				
				if(TAConfigurations.getConfigurations().getBoolean("DisplayDriveTransitPrompt", true)) {
					TAConfigurations.setBoolean("DisplayDriveTransitPrompt", false);
		        	displayDriveTransitPrompt();
		        } else {
					selectDriveTransitButton();
		        }
			}
		});
		
		this.transitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!InternetUtilities.hasInternetConnectivity()) {
		    		Utilities.showInternetConnectionDialog(activity);
		    		return; 
		    	} else if (CurrentLocation.getInstance().getCurrentLocation() == null) {
					Toast.makeText(TAContext.getAppContext(), getString(R.string.Current_location_cannot_be_found__Turn_On_your_GPS_Location_Services), Toast.LENGTH_SHORT).show();	
					return;
				}

				// This reads and clears the same flag as the drive-transit button. Whichever of
				// the two buttons is used first shows its prompt, and the other button's prompt is
				// then never shown.
				if(TAConfigurations.getConfigurations().getBoolean("DisplayDriveTransitPrompt", true)) {
					TAConfigurations.setBoolean("DisplayDriveTransitPrompt", false);
		        	displayTransitPrompt();
		        } else {
		        	selectTransitButton();
		        }
			}
		});
		
		venueTitleTextView.setText(poi.getName() != null ? poi.getName() : "");
		venueCodeTextView.setText(poi.getExtraPOIAttrsHashMap().get("1000101"));
	}
	
	/**
	 * Builds a message dialog on this activity whose OK button goes on to selectDriveButton. The
	 * two prompt methods below follow the same pattern for their own select methods.
	 */
	private void displayDrivePrompt() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
    	dialog.setMessage(getString(R.string.drive_prompt));
    	dialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectDriveButton();
			}
		});
    	dialog.show();
	}
	
	private void displayDriveTransitPrompt() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
    	dialog.setMessage(getString(R.string.drive_transit_prompt));
    	dialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectDriveTransitButton();
			}
		});
    	dialog.show();
	}
	
	private void displayTransitPrompt() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
    	dialog.setMessage(getString(R.string.transit_prompt));
    	dialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectTransitButton();
			}
		});
    	dialog.show();
	}
	
	/**
	 * Builds a profile aimed at the coordinates held in attributes 1000104 and 1000105, while
	 * keeping the Poi's own coordinates as the actual position. In mode 0, or in mode 1 when a
	 * profile came in, only the DriveSelected flag goes back as the result and the activity
	 * finishes. In mode 1 with no incoming profile, it opens RouteFinderActivity with the profile
	 * and starts a route fetch using the stored avoid-toll and avoid-highway options, both
	 * defaulting to false.
	 */
	protected void selectDriveButton() {
		
		DestinationProfile destinationProfile = new DestinationProfile();
		
		destinationProfile.setDestination_id(String.valueOf(poi.getId()));
		destinationProfile.setName(poi.getName());
		destinationProfile.setAddress(poi.getAddress());
		// Double.parseDouble throws if the attribute is missing or not numeric, so both attributes
		// must hold numbers before any drive or transit selection.
		destinationProfile.setLat(Double.parseDouble(poi.getExtraPOIAttrsHashMap().get("1000104")));
		destinationProfile.setLog(Double.parseDouble(poi.getExtraPOIAttrsHashMap().get("1000105")));
		destinationProfile.setActual_lat(poi.getLat());
		destinationProfile.setActual_log(poi.getLng());
		destinationProfile.setWaypoints(poi.getWaypoints());
        
		Intent routeFinderActivityIntent = new Intent(this.context, RouteFinderActivity.class);
		
		routeFinderActivityIntent.putExtra("DriveSelected", true);
		
		if (this.search == 0) {
			this.setResult(Activity.RESULT_OK, routeFinderActivityIntent);
			this.finish();
		} else if (this.search == 1) {
			
			if (this.existingDestinationProfile == null) {
				
				routeFinderActivityIntent.putExtra("DestinationProfile", destinationProfile);
				this.startActivity(routeFinderActivityIntent);
				
				RouteManager.getInstance().startGettingRouteSelectionsThread(activity, null, destinationProfile, 
						TAConfigurations.getConfigurations().getBoolean("RouteOptionsAvoidToll", false), 
						TAConfigurations.getConfigurations().getBoolean("RouteOptionsAvoidHighway", false), null);
			} else {
				this.setResult(Activity.RESULT_OK, routeFinderActivityIntent);
				this.finish();
			}
		}
	}

	/**
	 * The destination coordinates come from the nearest lot of type 10002 instead of the venue
	 * attributes, while the actual coordinates are still the venue's. If no POI response is
	 * available, or it holds no such lots, latLng stays null. In that case the method returns
	 * without a result, navigation or route fetch.
	 */
	protected void selectDriveTransitButton() {
		DestinationProfile destinationProfile = new DestinationProfile();
		
		destinationProfile.setDestination_id(String.valueOf(poi.getId()));
		destinationProfile.setName(poi.getName());
		destinationProfile.setAddress(poi.getAddress());
		
		GetPoisInfoResponse getPoisInfoResponse = Utilities.getPoisInfoResponse("poi");
    	
		// Pick the lot of type 10002 closest to the current location
		LatLng latLng = null;
		// Holds the smallest distance found so far. The latLng == null test makes the first lot
		// win regardless of this starting 0. For distances 3.2, 1.5 and 2.0, the first lot is
		// taken at 3.2 and replaced at 1.5, while 2.0 is not smaller and is ignored. On a tie the
		// earlier lot stays.
		double latJourneyTimeDifference = 0;
		if (getPoisInfoResponse != null) {
			
			for (PoiType poiTypeObject : getPoisInfoResponse.getPOITypes()) {
				if (poiTypeObject.getCode() == 10002) {
					for (Poi lotDataObject : poiTypeObject.getPois()) {
						// Needs a non-null current location. The click handlers check this before
						// showing the prompt or calling this method.
						double distance = Utilities.getDistance(new LatLng(CurrentLocation.getInstance().getCurrentLocation().getLatitude(), CurrentLocation.getInstance().getCurrentLocation().getLongitude()), new LatLng(lotDataObject.getLat(), lotDataObject.getLng()));
						if (latLng == null || distance < latJourneyTimeDifference) {
							latJourneyTimeDifference = distance;
							latLng = new LatLng(lotDataObject.getLat(), lotDataObject.getLng());
						}
					}
				}
			}			
		}
		
		if (latLng != null) {
			destinationProfile.setLat(latLng.latitude);
			destinationProfile.setLog(latLng.longitude);
			
			destinationProfile.setActual_lat(poi.getLat());
			destinationProfile.setActual_log(poi.getLng());
	        
			Intent routeFinderActivityIntent = new Intent(this.context, RouteFinderActivity.class);
			
			routeFinderActivityIntent.putExtra("DriveTransitSelected", true);
			
			if (this.search == 0) {
				this.setResult(Activity.RESULT_OK, routeFinderActivityIntent);
				this.finish();
			} else if (this.search == 1) {
				
				if (this.existingDestinationProfile == null) {
					
					routeFinderActivityIntent.putExtra("DestinationProfile", destinationProfile);
					this.startActivity(routeFinderActivityIntent);
					
					// This is the same call as in selectDriveButton, with one extra trailing true
					// argument.
					RouteManager.getInstance().startGettingRouteSelectionsThread(activity, null, destinationProfile, 
							TAConfigurations.getConfigurations().getBoolean("RouteOptionsAvoidToll", false), 
							TAConfigurations.getConfigurations().getBoolean("RouteOptionsAvoidHighway", false), null, true);
				} else {
					this.setResult(Activity.RESULT_OK, routeFinderActivityIntent);
					this.finish();
				}
			}
		}
	}

	/**
	 * Same flow as selectDriveButton, but it sets the TransitSelected flag. Its route fetch uses
	 * TransitRouteManager with the profile only, so no avoid-toll or avoid-highway options apply.
	 */
	protected void selectTransitButton() {
		DestinationProfile destinationProfile = new DestinationProfile();
		
		destinationProfile.setDestination_id(String.valueOf(poi.getId()));
		destinationProfile.setName(poi.getName());
		destinationProfile.setAddress(poi.getAddress());
		destinationProfile.setLat(Double.parseDouble(poi.getExtraPOIAttrsHashMap().get("1000104")));
		destinationProfile.setLog(Double.parseDouble(poi.getExtraPOIAttrsHashMap().get("1000105")));
		destinationProfile.setActual_lat(poi.getLat());
		destinationProfile.setActual_log(poi.getLng());
		destinationProfile.setWaypoints(poi.getWaypoints());
		
		Intent routeFinderActivityIntent = new Intent(this.context, RouteFinderActivity.class);
		
		routeFinderActivityIntent.putExtra("TransitSelected", true);
		
		if (this.search == 0) {
			this.setResult(Activity.RESULT_OK, routeFinderActivityIntent);
			this.finish();
		} else if (this.search == 1) {
			
			if (this.existingDestinationProfile == null) {
				
				routeFinderActivityIntent.putExtra("DestinationProfile", destinationProfile);
				this.startActivity(routeFinderActivityIntent);
				
				TransitRouteManager.getInstance().startGettingRouteSelectionsThread(null, destinationProfile);
			} else {
				this.setResult(Activity.RESULT_OK, routeFinderActivityIntent);
				this.finish();
			}
		}
	}

	/**
	 * Each time the screen returns to the foreground, it registers itself as the current activity
	 * in TAContext and sets up the ad.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        TAContext.setCurrentActivity(this);
        AdManager.setupAd(this);
        TAContext.setCurrentActivity(this);
    }
}
