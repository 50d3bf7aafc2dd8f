/*
 * Shows a search box with place suggestions above an expandable list of recent searches, saved
 * destinations, saved routes and one community-style group, all read from the shared
 * CurrentFavouriteLists singleton. onCreate wires the views and listeners and then calls
 * fetchListFromServer, which runs FetchListTask in the background to fill whichever lists are
 * still empty from stored JSON and ServerDelegate. Both FetchListTask.onPostExecute and onResume
 * call refreshRecentList, which rebuilds the merged recent list and the group headers the adapter
 * reads. A tap on a list child is routed by its group header to searchDestination, activateRoute
 * or searchRecent, and a suggestion pick goes to searchNewDestination. The non-venue destination
 * paths first wait on a worker thread for an accurate GPS fix, then call themselves again on the
 * UI thread with forceFindingRoutes true, and end by opening a details screen or
 * RouteFinderActivity while RouteManager starts computing routes.
 */
package com.ixbenix.ta.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixbenix.ta.android.adapters.ExpandableListAdapter;
import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.cache.CurrentFavouriteLists;
import com.ixbenix.ta.android.cache.CurrentLocation;
import com.ixbenix.ta.android.json.DestinationProfile;
import com.ixbenix.ta.android.json.GetDestinationProfilesResponse;
import com.ixbenix.ta.android.json.GetPoisInfoResponse;
import com.ixbenix.ta.android.json.Poi;
import com.ixbenix.ta.android.json.PoiType;
import com.ixbenix.ta.android.json.Profile;
import com.ixbenix.ta.android.json.RouteProfile;
import com.ixbenix.ta.android.managers.AdManager;
import com.ixbenix.ta.android.managers.RouteManager;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.InternetUtilities;
import com.ixbenix.ta.android.utilities.Logger;
import com.ixbenix.ta.android.utilities.ServerDelegate;
import com.ixbenix.ta.android.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no list data of its own: every list it shows or indexes into belongs to
 * CurrentFavouriteLists, so the positions handed to the click handlers only make sense while those
 * lists still match what refreshRecentList last built.
 */
public class RecentSearchesActivity extends FragmentActivity {

	public static final int MAX_NUM_OF_RECENT_TO_DISPLAY = 10;
	public static final int MAX_NUM_OF_SAVED_TO_DISPLAY = 2;
	/**
	 * Marker placeId value: an autocomplete item whose placeId equals this, ignoring case, is
	 * opened in VenueDetailsActivity instead of being geocoded.
	 */
	public static final String TYPE_VENUE = "VENUE";
	/**
	 * Both activity and context are set to this in onCreate and are used from anonymous listeners,
	 * threads and Runnables, where a bare this would mean the inner object.
	 */
	private FragmentActivity activity;
	private ImageView backButton;
	private AutoCompleteTextView searchDestinationAutoCompleteTextView;
	private ListView autocompleteListView;
	private PlacesAutoCompleteAdapter placesAutoCompleteAdapter;
	private ExpandableListView recentExpandableListView;
	/**
	 * Group titles in display order, passed to the adapter at creation; refreshRecentList changes
	 * this list in place with clear and add, and the child click handler maps a groupPosition back
	 * to its title through it.
	 */
	private ArrayList<String> headerList;
	private ExpandableListAdapter expandableListAdapter;
	private Context context;
	
	/**
	 * The lifecycle callbacks call the superclass first and then forward to ClickStreamV2: onStart
	 * starts, onResume resumes, onPause pauses and onStop ends the session for this activity.
	 */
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
		ClickStreamV2.onEndSession(RecentSearchesActivity.this);
	}
	
	/**
	 * Builds the screen once: finds the views, wires the listeners and starts the background fetch
	 * last, so the adapter and listeners exist before any results come back. Any exception thrown
	 * during setup is caught and dropped, so a failure leaves the activity partly set up instead
	 * of ending it.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			Utilities.keepScreenOn(this);
			setContentView(R.layout.activity_recent_searches);
			// While this activity is in front, the hardware volume keys adjust the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			context = this;
			activity= this;
			backButton = (ImageView) findViewById(R.id.btn_back);
			// SRC_ATOP keeps the icon's shape and paints it in the primary_bg colour.
			backButton.setColorFilter(getResources().getColor(R.color.primary_bg), PorterDuff.Mode.SRC_ATOP);
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// The "App" source tells this on-screen back apart from the hardware back key,
					// which onBackPressed logs as "Device".
					ClickStreamV2.logEvent("Recent List - [Back]", "Pressed From:", "App");
					finish();
				}
			});
			
			searchDestinationAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.tv_search_destination);
			// The feature flag changes only the hint text; the search behaviour below stays the
			// same.
			if (TAConfigurations.getConfigurations().getBoolean("EnableFeaturePanAM", false)){
				searchDestinationAutoCompleteTextView.setHint(getString(R.string.Search_destination_venue_code));		
			}
			recentExpandableListView = (ExpandableListView) findViewById(R.id.elv_recent);
			autocompleteListView = (ListView) findViewById(R.id.lv_autocomplete);
			
			recentExpandableListView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.enter_from_bottom));
			//--------------setup expandable listview------------
			recentExpandableListView.setGroupIndicator(null);
			// Starts empty; onResume runs after onCreate and fills it through refreshRecentList.
			headerList = new ArrayList<String>();
			
			expandableListAdapter = new ExpandableListAdapter(this, headerList);
			recentExpandableListView.setAdapter(expandableListAdapter);
			
			// Touching the list hides the soft keyboard. Returning false leaves the event
			// unconsumed, so the list still scrolls and receives clicks.
			recentExpandableListView.setOnTouchListener(new View.OnTouchListener() {
	    		@Override
	    		public boolean onTouch(View v, MotionEvent event){
	    			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    			imm.hideSoftInputFromWindow(searchDestinationAutoCompleteTextView.getWindowToken(), 0);
	    			return false;
	    		};
	    	});
			
			// Consuming every group click stops groups from collapsing; together with
			// refreshRecentList expanding every group, all sections stay open.
			recentExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
				public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
					return true;
				}
			});
			
			recentExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					
					// The recent group mixes RouteProfile and DestinationProfile entries from
					// getRecentSearches, so the entry's type and fields decide which handler runs.
					if(headerList.get(groupPosition).equalsIgnoreCase(MainActivity.RECENT)){
						if(CurrentFavouriteLists.getInstance().getRecentSearches().get(childPosition) instanceof DestinationProfile) {
							DestinationProfile venueDestinationProfile = (DestinationProfile) CurrentFavouriteLists.getInstance().getRecentSearches().get(childPosition);
							// A recent destination with id, name and waypoints all non-null is
							// handled as a venue; otherwise its car pool or store flag picks that
							// handler, and anything else goes to searchRecent. Passing
							// isFromRecent true makes searchDestination read the destination id
							// from getRecentSearches at the same childPosition.
							if(venueDestinationProfile.getDestination_id() != null && venueDestinationProfile.getName() != null 
								&& venueDestinationProfile.getWaypoints() != null){
									searchDestination(childPosition, MainActivity.MENU_MAPPING_VENUES,false, true);
							}
							else if(venueDestinationProfile.isCarPool()){
								searchDestination(childPosition, MainActivity.MENU_CAR_POOL_LOTS,false, true);
							}
							else if(venueDestinationProfile.isCAAStore()){
								searchDestination(childPosition, MainActivity.MENU_CAA_STORES,false, true);
							}
							else {
								searchRecent(childPosition);
							}
						} else {
							searchRecent(childPosition);
						}
					}
					else if(headerList.get(groupPosition).equalsIgnoreCase(MainActivity.MENU_MAPPING_SAVED_DESTINATIONS)){
						// For the saved destinations group, childPosition indexes
						// getFavouriteDestinations inside searchDestination.
						searchDestination(childPosition, MainActivity.MENU_MAPPING_SAVED_DESTINATIONS);
					}
					else if(headerList.get(groupPosition).equalsIgnoreCase(MainActivity.MENU_MAPPING_SAVED_ROUTES)){
						// For saved routes, childPosition indexes getFavouriteRoutes inside
						// activateRoute.
						activateRoute(childPosition);
					}
					else if(headerList.get(groupPosition).equalsIgnoreCase(MainActivity.MENU_MAPPING_COMMUNITY_FAVOURITES)){
						// The community favourites, venues, car pool and store headers are all
						// added by refreshRecentList only when getCommunityFavourites is
						// non-empty, and with isFromRecent false searchDestination reads from that
						// list for each of them.
						searchDestination(childPosition, MainActivity.MENU_MAPPING_COMMUNITY_FAVOURITES);
					}
					else if(headerList.get(groupPosition).equalsIgnoreCase(MainActivity.MENU_MAPPING_VENUES)){
						searchDestination(childPosition, MainActivity.MENU_MAPPING_VENUES);
					}
					else if(headerList.get(groupPosition).equalsIgnoreCase(MainActivity.MENU_CAR_POOL_LOTS)){
						searchDestination(childPosition, MainActivity.MENU_CAR_POOL_LOTS);
					}
					else if(headerList.get(groupPosition).equalsIgnoreCase(MainActivity.MENU_CAA_STORES)){
						searchDestination(childPosition, MainActivity.MENU_CAA_STORES);
					}
					// Returning false leaves the child click unconsumed by this listener.
					return false;
				}
			});
			
			//----------setup new destination search--------------
			placesAutoCompleteAdapter = new PlacesAutoCompleteAdapter(this, R.layout.layout_list_item);
			// Selecting all the text on focus means the next keystrokes replace the previous
			// query.
			searchDestinationAutoCompleteTextView.setSelectAllOnFocus(true);
			searchDestinationAutoCompleteTextView.setAdapter(placesAutoCompleteAdapter);
			searchDestinationAutoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean result = false;
					// The search key acts only when the box has text and the adapter's first
					// suggestion is non-null, and then it searches that first suggestion;
					// otherwise result stays false and the keyboard's default handling goes on.
					if (actionId == EditorInfo.IME_ACTION_SEARCH
							&& !searchDestinationAutoCompleteTextView.getText().toString().equalsIgnoreCase("")) {
						// Only search when there is a usable first suggestion
						if(placesAutoCompleteAdapter.getCount() >= 1 && placesAutoCompleteAdapter.getItem(0) != null){
							searchNewDestination(0);
							result = true;
						}
					}
					return result;
				}
			});
			searchDestinationAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// position indexes the adapter's current suggestions, the same ones
					// searchNewDestination reads.
					searchNewDestination(position);
				}
			});
			
			fetchListFromServer();
		} catch(Exception e) { }
	}
    
    /**
     * Starts the fetch when any of saved routes, community favourites or saved destinations is
     * empty; the recently searched list is not part of this check. executeOnExecutor, available
     * from HONEYCOMB, runs the task on the shared thread pool so it need not queue behind other
     * AsyncTasks, while older versions only offer execute.
     */
    private void fetchListFromServer() {
    	if ((CurrentFavouriteLists.getInstance().getFavouriteRoutes().size() == 0)
    	|| (CurrentFavouriteLists.getInstance().getCommunityFavourites().size() == 0)
    	|| (CurrentFavouriteLists.getInstance().getFavouriteDestinations().size() == 0)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new FetchListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new FetchListTask().execute();
    	}
    }

    /**
     * AsyncTask, loads recently searched destinations, saved destinations,
     * community favourites and saved routes, then refreshes the list
     */
    private class FetchListTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs off the UI thread and fills only lists that are empty, so a run after everything
		 * has loaded makes no requests. It has three stages: recent searches from stored JSON,
		 * destination profiles (with venues built from POI data), then route profiles. Each server
		 * stage has its own try, so a failure while loading destinations still lets routes load.
		 */
		@Override
		protected Void doInBackground(Void... empty) {
			/*** Load recently searched destinations ***/
			if (CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().size() == 0) {
				ArrayList<DestinationProfile> recentlySearchedList = new ArrayList<DestinationProfile>();
				Gson gson = new Gson();
				// Reads the stored recent-searches JSON array; the TypeToken keeps the generic
				// element type for Gson, and the "[]" default gives an empty list when nothing is
				// stored.
				recentlySearchedList = gson.fromJson(TAConfigurations.getConfigurations().getString("RecentlySearchedDestinations", "[]"), new TypeToken<List<DestinationProfile>>(){}.getType());
				// A null parse result keeps whatever list the singleton already holds.
				if (recentlySearchedList != null){
					CurrentFavouriteLists.getInstance().setRecentlySearchedDestinations(recentlySearchedList);
				}
			}
			
			GetPoisInfoResponse getPoisInfoResponse = null;
			// POI info is requested only when the POI feature is on and community favourites are
			// empty. Otherwise it stays null, and the venue list below is not built.
			if (TAConfigurations.getConfigurations().getBoolean("EnableFeaturePOI", false) && (CurrentFavouriteLists.getInstance().getCommunityFavourites().size() == 0)){
				getPoisInfoResponse = ServerDelegate.getPoisInfoResponse(getApplicationContext(), TAConfigurations.getConfigurations().getString("PoiGroup",""));
			}
			
			try {
				/*** Get Destination Profiles ***/
				if((CurrentFavouriteLists.getInstance().getFavouriteDestinations().size() == 0) 
					|| (CurrentFavouriteLists.getInstance().getCommunityFavourites().size() == 0))
				{
					// A single request supplies both the user's destinations and the community
					// destinations used below.
					GetDestinationProfilesResponse getDestinationProfilesResponse = ServerDelegate.getDestinationProfiles(1);
					
					// With community favourites on, that list comes straight from the response.
					// Otherwise, if venues are on, POI info loaded and the list is still empty, it
					// is rebuilt from the POIs of the type whose code is 10001.
					if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureCommunityFavourites", false)){
						CurrentFavouriteLists.getInstance().setCommunityFavourites(getDestinationProfilesResponse.getCommunity_destinations());
						CurrentFavouriteLists.getInstance().addCachedDataToCommunityFavourites(getApplicationContext());
					}else{
						if ((TAConfigurations.getConfigurations().getBoolean("EnableFeatureVenues", false))&&(getPoisInfoResponse != null)&&(CurrentFavouriteLists.getInstance().getCommunityFavourites().size() == 0)){
							ArrayList<DestinationProfile> venueList = new ArrayList<DestinationProfile>();
							for(PoiType poiType : getPoisInfoResponse.getPOITypes()){
								if (poiType.getCode() == 10001){
									for(Poi poi : poiType.getPois()){
										DestinationProfile destinationProfile = new DestinationProfile();
										destinationProfile.setDestination_id(String.valueOf(poi.getId()));
										destinationProfile.setName(poi.getName());
										destinationProfile.setAddress(poi.getAddress());
										// The routing lat and log come from two extra POI
										// attributes, while actual_lat and actual_log take the
										// POI's own coordinates. If either attribute is not a
										// parseable number, parseDouble throws and the catch below
										// skips the rest of this stage, including
										// setFavouriteDestinations.
										destinationProfile.setLat(Double.parseDouble(poi.getExtraPOIAttrsHashMap().get("1000104")));
										destinationProfile.setLog(Double.parseDouble(poi.getExtraPOIAttrsHashMap().get("1000105")));
										destinationProfile.setActual_lat(poi.getLat());
										destinationProfile.setActual_log(poi.getLng());
										destinationProfile.setWaypoints(poi.getWaypoints());
										
										venueList.add(destinationProfile);
									}
								}
							}
							CurrentFavouriteLists.getInstance().setCommunityFavourites(venueList);
							CurrentFavouriteLists.getInstance().addCachedDataToCommunityFavourites(getApplicationContext());
						}
					}
	
					// Saved destinations are taken from the same response whichever branch filled
					// the community list.
					CurrentFavouriteLists.getInstance().setFavouriteDestinations(getDestinationProfilesResponse.getUser_destinations());
					CurrentFavouriteLists.getInstance().addCachedDataToFavouriteDestinations(getApplicationContext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				/*** Get Route Profiles ***/
				if(CurrentFavouriteLists.getInstance().getFavouriteRoutes().size() == 0) 
				{
					// The favourite routes list is cleared and refilled only with profiles whose
					// isIs_favorite() returns false, and the cache call runs once for each route
					// added.
					ArrayList<RouteProfile> routeProfileList = ServerDelegate.getRouteProfiles(1);
					CurrentFavouriteLists.getInstance().getFavouriteRoutes().clear();
					for (RouteProfile routeProfile: routeProfileList) {
						if (!routeProfile.isIs_favorite()) {
							CurrentFavouriteLists.getInstance().getFavouriteRoutes().add(routeProfile);
							CurrentFavouriteLists.getInstance().addCachedDataToFavouriteRoutes(getApplicationContext());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs on the UI thread and skips the refresh when TAContext's current activity is not a
		 * RecentSearchesActivity, for example after the user has moved to another screen; onResume
		 * rebuilds the list on return anyway.
		 */
		@Override
		protected void onPostExecute(Void empty) {
			if(TAContext.getCurrentActivity() instanceof RecentSearchesActivity) {
				refreshRecentList();
				expandableListAdapter.notifyDataSetChanged();
			}
		}
	}
    
    /**
     * Defaults forceFindingRoutes to false, so the first call may wait for a better GPS fix.
     */
    protected void searchNewDestination(int position) {
    	searchNewDestination(position, false);
    }

	/**
	 * Reads the chosen suggestion's fields into finals up front, because the threads and Runnables
	 * below use them later. A venue suggestion needs neither the connectivity check nor the
	 * location check: it is stored as a recent search with the current time and opened in
	 * VenueDetailsActivity with the Search, PoiGroup and PoiJson extras. If its Poi is null, the
	 * intent still starts, with no extras and no recent entry. Any other suggestion needs internet
	 * access and location services switched on, unlike searchDestination and searchRecent, which
	 * also accept a known last location.
	 */
	protected void searchNewDestination(final int position, final boolean forceFindingRoutes) {
		final String destinationAddress = placesAutoCompleteAdapter.getItem(position).getAddress();
		final String placeId = placesAutoCompleteAdapter.getItem(position).getPlaceId();
		final int poiGroup = placesAutoCompleteAdapter.getItem(position).getPoiGroup();
		Poi poi = placesAutoCompleteAdapter.getItem(position).getPoi();

		if(placeId.equalsIgnoreCase(TYPE_VENUE)){
			Intent venueDetailActiviyIntent = new Intent(context, VenueDetailsActivity.class);
			if (poi != null) {
				Gson gson = new Gson();
				venueDetailActiviyIntent.putExtra("Search", 1);
				venueDetailActiviyIntent.putExtra("PoiGroup", poiGroup);
				venueDetailActiviyIntent.putExtra("PoiJson", gson.toJson(poi));
				DestinationProfile destinationProfile = new DestinationProfile();
				destinationProfile.setDestination_id(String.valueOf(poi.getId()));
				destinationProfile.setName(poi.getName());
				destinationProfile.setAddress(poi.getAddress());
				destinationProfile.setLat(Double.parseDouble(poi.getExtraPOIAttrsHashMap().get("1000104")));
				destinationProfile.setLog(Double.parseDouble(poi.getExtraPOIAttrsHashMap().get("1000105")));
				destinationProfile.setActual_lat(poi.getLat());
				destinationProfile.setActual_log(poi.getLng());
				destinationProfile.setWaypoints(poi.getWaypoints());
				destinationProfile.setRecentTime(System.currentTimeMillis());
				CurrentFavouriteLists.getInstance().addRecentlySearchedDestinations(destinationProfile);
			}
			startActivity(venueDetailActiviyIntent);
		} else {
			if(!InternetUtilities.hasInternetConnectivity())
			{
				Utilities.showInternetConnectionDialog((RecentSearchesActivity)activity);
			}
			else
			{
				if(Utilities.checkIfLocationServiceIsOn(activity))
				{
					// When the fix is not accurate and this is not already a retry, a progress
					// dialog is shown and a worker thread checks up to 10 times, one second apart,
					// stopping early once the fix is accurate, so the wait lasts at most about 10
					// seconds. Both outcomes then call back with forceFindingRoutes true on the UI
					// thread, which skips this wait. The only difference is a toast when the fix
					// is still inaccurate.
					if (!CurrentLocation.getInstance().isCurrentLocationAccurate() && !forceFindingRoutes){
						Utilities.showProgressDialog(activity, false, getString(R.string.Searching_for_a_more_accurate_GPS_fix));
						Thread t = new Thread(new Runnable() {
							// Stays true only while the fix is still inaccurate; after the loop it
							// decides whether the toast is shown.
							boolean continueShowingProgressDialog = true;
							public void run() {
								for(int i = 0; (i < 10) && continueShowingProgressDialog; i++) {
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if (CurrentLocation.getInstance().isCurrentLocationAccurate())
										continueShowingProgressDialog = false;
								}
								
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (continueShowingProgressDialog) {
											Toast.makeText(context, getString(R.string.The_GPS_location_is_still_not_accurate), Toast.LENGTH_LONG).show();
											searchNewDestination(position, true);
										} else {
											searchNewDestination(position, true);
										}
										// Hiding the dialog after the retry call is harmless,
										// because the retry's own worker thread has only been
										// started, not finished.
										Utilities.hideProgressDialog();
									}
								});
								
							}
						});
						t.start();
					}
					else
					{
						// Hides the keyboard before the screen is left for the route finder.
						InputMethodManager imm = (InputMethodManager)getSystemService(
							      Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchDestinationAutoCompleteTextView.getWindowToken(), 0);
						
						Logger.d("searchtag", "searchDestinationAutoCompleteTextView.getText().toString() = " + searchDestinationAutoCompleteTextView.getText().toString());
						ClickStreamV2.logSelectedItemEvent("Recent List - [Selected item...]", searchDestinationAutoCompleteTextView.getText().toString(), "Autocomplete", "Address", "Destination");

						// The coordinate lookups run on a worker thread, and only the resulting
						// LatLng is handed to the UI thread.
						Thread t = new Thread(new Runnable() {
							private LatLng latLng;
							@Override
							public void run() {
								// Takes the text before the first space, or the whole address when
								// it has none. For "221 Main St" the first word "221" is an
								// integer, so getCustomPlace is tried and then
								// getLatLongFromGeocode on the full address. For "Central Station"
								// the first word is not numeric, so getCustomPlace is tried and
								// then getLatLongFromPlaceId with the suggestion's placeId.
								String firstWordOfDestinationAddress = "";
								if(destinationAddress.contains(" ")){
									firstWordOfDestinationAddress = destinationAddress.substring(0, destinationAddress.indexOf(" "));
								}else{
									firstWordOfDestinationAddress = destinationAddress;
								}
									
								if (Utilities.isInteger(firstWordOfDestinationAddress)){
									latLng = Utilities.getCustomPlace(destinationAddress);
									if(latLng == null){
										latLng = Utilities.getLatLongFromGeocode(destinationAddress);
									}
								}else{
									latLng = Utilities.getCustomPlace(destinationAddress);
									if(latLng == null){
										latLng = Utilities.getLatLongFromPlaceId(placeId);
									}
								}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// When no coordinates were found nothing happens: no
										// message is shown and the search text stays. Otherwise
										// the address is stored as a recent search,
										// RouteFinderActivity is opened, route computation starts
										// with the saved avoid-toll and avoid-highway options, and
										// the box is cleared.
										if(latLng != null){
											DestinationProfile destinationProfile = new DestinationProfile();
											destinationProfile.setAddress(destinationAddress);
											destinationProfile.setLat(latLng.latitude);
											destinationProfile.setLog(latLng.longitude);
											destinationProfile.setRecentTime(System.currentTimeMillis());
											CurrentFavouriteLists.getInstance().addRecentlySearchedDestinations(destinationProfile);

											Intent routeFinderIntent = new Intent(context, RouteFinderActivity.class);
											routeFinderIntent.putExtra("DestinationProfile", destinationProfile);
											startActivity(routeFinderIntent);
											
											RouteManager.getInstance().startGettingRouteSelectionsThread(null, null, destinationProfile, TAConfigurations.getConfigurations().getBoolean("RouteOptionsAvoidToll",false), TAConfigurations.getConfigurations().getBoolean("RouteOptionsAvoidHighway",false), null);
											searchDestinationAutoCompleteTextView.setText("");
										}
									}
								});
							}
						});
						t.start();
					}
				}
			}
    	}
	}
    
	@Override
    protected void onResume() {
        super.onResume();
		// Marks this activity as current, which FetchListTask.onPostExecute checks. The rebuild
		// below picks up recent times stamped by earlier clicks, so the list is reordered when the
		// user comes back.
		TAContext.setCurrentActivity(RecentSearchesActivity.this);
		AdManager.setupAd(this);
        ClickStreamV2.onResumeSession(this);
        TAContext.setCurrentActivity(this);
        refreshRecentList();
    }
    
    /**
     * Sorts the four source lists in their compareTo order, then builds the merged recent list
     * from the first 5 of each source. Routes, saved destinations and community favourites count
     * only when their recentTime is nonzero, while all of the first 5 recently searched entries
     * are taken. Example: with 7 saved routes where indices 0, 1 and 3 have a nonzero time, 3
     * routes are added; an entry with a nonzero time at index 5 or later is never considered. The
     * merged list can hold up to 20 entries and is sorted again at the end.
     */
    private void refreshRecentList(){
    	Collections.sort(CurrentFavouriteLists.getInstance().getFavouriteRoutes());
    	Collections.sort(CurrentFavouriteLists.getInstance().getFavouriteDestinations());
    	Collections.sort(CurrentFavouriteLists.getInstance().getCommunityFavourites());
		Collections.sort(CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations());
    	    	
    	CurrentFavouriteLists.getInstance().getRecentSearches().clear();
    	for (int i=0; (i<CurrentFavouriteLists.getInstance().getFavouriteRoutes().size()) && (i < 5); i++) {
    		if(CurrentFavouriteLists.getInstance().getFavouriteRoutes().get(i).getRecentTime() != 0)
    			CurrentFavouriteLists.getInstance().getRecentSearches().add(CurrentFavouriteLists.getInstance().getFavouriteRoutes().get(i));
    	}
    	for (int i=0; (i<CurrentFavouriteLists.getInstance().getFavouriteDestinations().size()) && (i < 5); i++) {
    		if(CurrentFavouriteLists.getInstance().getFavouriteDestinations().get(i).getRecentTime() != 0)
    			CurrentFavouriteLists.getInstance().getRecentSearches().add(CurrentFavouriteLists.getInstance().getFavouriteDestinations().get(i));
    	}
    	for (int i=0; (i<CurrentFavouriteLists.getInstance().getCommunityFavourites().size()) && (i < 5); i++) {
    		if(CurrentFavouriteLists.getInstance().getCommunityFavourites().get(i).getRecentTime() != 0)
    			CurrentFavouriteLists.getInstance().getRecentSearches().add(CurrentFavouriteLists.getInstance().getCommunityFavourites().get(i));
		}
		for (int i=0; (i<CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().size()) && (i < 5); i++) {
			CurrentFavouriteLists.getInstance().getRecentSearches().add(CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().get(i));
		}
		Collections.sort(CurrentFavouriteLists.getInstance().getRecentSearches());
		
		// Headers are added in a fixed order, and each is added only when its list is non-empty,
		// so group positions shift when a list is empty. The community slot gets one title, chosen
		// by flag in the order venues, car pool, store, then community favourites; with both
		// venues and car pool on, the venues title is used.
		headerList.clear();
		if(CurrentFavouriteLists.getInstance().getRecentSearches().size() > 0){
			headerList.add(MainActivity.RECENT);
		}
		if(CurrentFavouriteLists.getInstance().getFavouriteDestinations().size() > 0){
			headerList.add(MainActivity.MENU_MAPPING_SAVED_DESTINATIONS);
		}
		if(CurrentFavouriteLists.getInstance().getFavouriteRoutes().size() > 0){
			headerList.add(MainActivity.MENU_MAPPING_SAVED_ROUTES);
		}
		if(CurrentFavouriteLists.getInstance().getCommunityFavourites().size() > 0){
			if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureVenues", false)){
				headerList.add(MainActivity.MENU_MAPPING_VENUES);
			}else if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureCarPool", false)){
				headerList.add(MainActivity.MENU_CAR_POOL_LOTS);
			}else if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureCAAStore", false)){
				headerList.add(MainActivity.MENU_CAA_STORES);
			}else{
				headerList.add(MainActivity.MENU_MAPPING_COMMUNITY_FAVOURITES);
			}
		}
		if (expandableListAdapter != null){
			expandableListAdapter.notifyDataSetChanged();
			// Expands every group after the data change, so no section starts collapsed.
			for(int i=0; i < expandableListAdapter.getGroupCount(); i++) {
				recentExpandableListView.expandGroup(i);
			}
		}
    }
    
	/**
	 * Runs when there is internet access or offline mode is enabled. finish() only asks for the
	 * activity to close, so the recent-time stamp and the RouteManager activation after it still
	 * run in this call. An exception, for example from a position outside getFavouriteRoutes, is
	 * printed and the route is not activated.
	 */
	protected void activateRoute(int position) {
    	if (InternetUtilities.hasInternetConnectivity() || TAConfigurations.getConfigurations().getBoolean("EnableFeatureOfflineMode", false)) {
    		try {
    			ClickStreamV2.logSelectedItemEvent("Recent List - [Selected item...]", CurrentFavouriteLists.getInstance().getFavouriteRoutes().get(position).getName(), "Recent", "Route");
    			finish();
    			CurrentFavouriteLists.getInstance().getFavouriteRoutes().get(position).setRecentTime(System.currentTimeMillis());
				RouteManager.getInstance().activateRoute(CurrentFavouriteLists.getInstance().getFavouriteRoutes().get(position), false);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	} else {
    		Utilities.showInternetConnectionDialog(this);
    	}
    }
    
    /**
     * Defaults to a first attempt (the GPS wait may apply) and a position that indexes the type's
     * own list rather than getRecentSearches.
     */
    protected void searchDestination(int position, String type) {
		searchDestination(position, type, false, false);
    }

    /**
     * Goes ahead when location services are on or a last location is known. After the GPS wait,
     * the venue, car pool and store types look up POI info and scan the POIs of type code 10001,
     * 50001 or 60001 respectively for an id equal to the entry's destination id, ignoring case. On
     * a match the source entry's recentTime is stamped, the details activity is started with
     * PoiJson, and the method returns. If the POI info is missing or no id matches, nothing
     * happens.
     */
    protected void searchDestination(final int position, final String type, final boolean forceFindingRoutes, final boolean isFromRecent) {
		if(!InternetUtilities.hasInternetConnectivity())
		{
			Utilities.showInternetConnectionDialog((RecentSearchesActivity)activity);
		}
		else
		{
			if(Utilities.checkIfLocationServiceIsOn(activity) || CurrentLocation.getInstance().getCurrentLocation() != null)
			{
				// Same bounded wait of up to 10 one-second checks as in searchNewDestination; the
				// retry keeps type and isFromRecent and sets forceFindingRoutes true.
				if (!CurrentLocation.getInstance().isCurrentLocationAccurate() && !forceFindingRoutes){
					Utilities.showProgressDialog(activity, false, getString(R.string.Searching_for_a_more_accurate_GPS_fix));
					Thread t = new Thread(new Runnable() {
						boolean continueShowingProgressDialog = true;
						public void run() {
							for(int i = 0; (i < 10) && continueShowingProgressDialog; i++) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (CurrentLocation.getInstance().isCurrentLocationAccurate())
									continueShowingProgressDialog = false;
							}
							
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (continueShowingProgressDialog) {
										Toast.makeText(context, getString(R.string.The_GPS_location_is_still_not_accurate), Toast.LENGTH_LONG).show();
										searchDestination(position, type, true, isFromRecent);
									} else {
										searchDestination(position, type, true, isFromRecent);
									}
									Utilities.hideProgressDialog();
								}
							});
							
						}
					});
					t.start();
				}
				else
				{
					DestinationProfile destinationProfile = new DestinationProfile();
					if(type.equalsIgnoreCase(MainActivity.MENU_MAPPING_VENUES)){
						
						GetPoisInfoResponse getPoisInfoResponse = Utilities.getPoisInfoResponse("poi");
						if (getPoisInfoResponse != null){
							String destinationId = "";
							// With isFromRecent the entry is read from getRecentSearches and cast
							// to DestinationProfile, so position must index that merged list;
							// otherwise it indexes getCommunityFavourites.
							if (isFromRecent){
								destinationId = ((DestinationProfile) CurrentFavouriteLists.getInstance().getRecentSearches().get(position)).getDestination_id();
							}else{
								destinationId = CurrentFavouriteLists.getInstance().getCommunityFavourites().get(position).getDestination_id();
							}
							
							for(PoiType poiType : getPoisInfoResponse.getPOITypes()){
								if (poiType.getCode() == 10001){
									for(Poi poi : poiType.getPois()){
										if (String.valueOf(poi.getId()).equalsIgnoreCase(destinationId)){
											Intent venueDetailActiviyIntent = new Intent(context, VenueDetailsActivity.class);
											if (poi != null) {
												if (isFromRecent){
													CurrentFavouriteLists.getInstance().getRecentSearches().get(position).setRecentTime(System.currentTimeMillis());
												}else{
													CurrentFavouriteLists.getInstance().getCommunityFavourites().get(position).setRecentTime(System.currentTimeMillis());
												}
												
												ClickStreamV2.logSelectedItemEvent("Recent List - [Selected item...]", destinationProfile.getName(), "Venue", "Venue", "Destination");
												Gson gson = new Gson();
												venueDetailActiviyIntent.putExtra("Search", 1);
												venueDetailActiviyIntent.putExtra("PoiJson", gson.toJson(poi));
												
												startActivity(venueDetailActiviyIntent);
												return;
											}
										}
									}
								}
							}
							
						}
					}else if(type.equalsIgnoreCase(MainActivity.MENU_CAR_POOL_LOTS)){
						GetPoisInfoResponse getPoisInfoResponse = Utilities.getPoisInfoResponse("poi");
						if (getPoisInfoResponse != null){
							String destinationId = "";
							if (isFromRecent) {
								destinationId = ((DestinationProfile) CurrentFavouriteLists.getInstance().getRecentSearches().get(position)).getDestination_id();
							} else {
								destinationId = CurrentFavouriteLists.getInstance().getCommunityFavourites().get(position).getDestination_id();
							}
							for(PoiType poiType : getPoisInfoResponse.getPOITypes()){
								if (poiType.getCode() == 50001){
									for(Poi poi : poiType.getPois()){
										if (String.valueOf(poi.getId()).equalsIgnoreCase(destinationId)){
											Intent carDetailIntent = new Intent(context, CarPoolLotDetailsActivity.class);
											if (poi != null) {
												if(isFromRecent){
													CurrentFavouriteLists.getInstance().getRecentSearches().get(position).setRecentTime(System.currentTimeMillis());
												} else {
													CurrentFavouriteLists.getInstance().getCommunityFavourites().get(position).setRecentTime(System.currentTimeMillis());
												}
												Gson gson = new Gson();
												carDetailIntent.putExtra("PoiJson", gson.toJson(poi));
												startActivity(carDetailIntent);
												return;
											}
										}
									}
								}
							}
						}
					}else if(type.equalsIgnoreCase(MainActivity.MENU_CAA_STORES)) {
						GetPoisInfoResponse getPoisInfoResponse = Utilities.getPoisInfoResponse("poi");
						if (getPoisInfoResponse != null){
							String destinationId = "";
							if (isFromRecent) {
								destinationId = ((DestinationProfile) CurrentFavouriteLists.getInstance().getRecentSearches().get(position)).getDestination_id();
							} else {
								destinationId = CurrentFavouriteLists.getInstance().getCommunityFavourites().get(position).getDestination_id();
							}
							for(PoiType poiType : getPoisInfoResponse.getPOITypes()){
								if (poiType.getCode() == 60001){
									for(Poi poi : poiType.getPois()){
										if (String.valueOf(poi.getId()).equalsIgnoreCase(destinationId)){
											Intent caaStoreDetailIntent = new Intent(context, CAAStoreDetailsActivity.class);
											if (poi != null) {
												if(isFromRecent){
													CurrentFavouriteLists.getInstance().getRecentSearches().get(position).setRecentTime(System.currentTimeMillis());
												} else {
													CurrentFavouriteLists.getInstance().getCommunityFavourites().get(position).setRecentTime(System.currentTimeMillis());
												}
												Gson gson = new Gson();
												caaStoreDetailIntent.putExtra("PoiJson", gson.toJson(poi));
												startActivity(caaStoreDetailIntent);
												return;
											}
										}
									}
								}
							}
						}
					}
					else {
						// Any type other than the three POI types that is not community favourites
						// is handled as a saved destination indexing getFavouriteDestinations.
						// Only name, address, lat and log are copied into the new profile, not the
						// id, the actual coordinates or the waypoints.
						if(type.equalsIgnoreCase(MainActivity.MENU_MAPPING_COMMUNITY_FAVOURITES)){
							destinationProfile.setName(CurrentFavouriteLists.getInstance().getCommunityFavourites().get(position).getName());
							destinationProfile.setAddress(CurrentFavouriteLists.getInstance().getCommunityFavourites().get(position).getAddress());
							destinationProfile.setLat(CurrentFavouriteLists.getInstance().getCommunityFavourites().get(position).getLat());
							destinationProfile.setLog(CurrentFavouriteLists.getInstance().getCommunityFavourites().get(position).getLog());
							CurrentFavouriteLists.getInstance().getCommunityFavourites().get(position).setRecentTime(System.currentTimeMillis());
							ClickStreamV2.logSelectedItemEvent("Recent List - [Selected item...]", destinationProfile.getName(), ClickStreamV2.SECTION_COMMUNITY_FAV, "Destination", "Destination");
						}
						else{
							destinationProfile.setName(CurrentFavouriteLists.getInstance().getFavouriteDestinations().get(position).getName());
							destinationProfile.setAddress(CurrentFavouriteLists.getInstance().getFavouriteDestinations().get(position).getAddress());
							destinationProfile.setLat(CurrentFavouriteLists.getInstance().getFavouriteDestinations().get(position).getLat());
							destinationProfile.setLog(CurrentFavouriteLists.getInstance().getFavouriteDestinations().get(position).getLog());
							CurrentFavouriteLists.getInstance().getFavouriteDestinations().get(position).setRecentTime(System.currentTimeMillis());
							ClickStreamV2.logSelectedItemEvent("Recent List - [Selected item...]", destinationProfile.getName(), "Saved Destination", "Destination", "Destination");
						}
						
						// Route computation starts with the saved avoid-toll and avoid-highway
						// options before RouteFinderActivity opens with the same profile.
						RouteManager.getInstance().startGettingRouteSelectionsThread(null, null, destinationProfile, TAConfigurations.getConfigurations().getBoolean("RouteOptionsAvoidToll",false), TAConfigurations.getConfigurations().getBoolean("RouteOptionsAvoidHighway",false), null);
						Intent routeFinderIntent = new Intent(activity, RouteFinderActivity.class);
						routeFinderIntent.putExtra("DestinationProfile", destinationProfile);
						startActivity(routeFinderIntent);
					}
				}
			}
		}
    }
    
	/**
	 * Defaults forceFindingRoutes to false, so a destination entry may first wait for a better GPS
	 * fix.
	 */
	protected void searchRecent(int position) {
    	searchRecent(position,false);
    }
    
	/**
	 * position indexes getRecentSearches as refreshRecentList last built it. A route entry skips
	 * the GPS wait: every favourite route equal to it gets the current time, the route is
	 * activated, and then the activity finishes. A destination entry goes through the GPS wait and
	 * is then copied field by field, including the actual coordinates and the waypoints, into a
	 * new profile for route finding.
	 */
	protected void searchRecent(final int position, final boolean forceFindingRoutes) {
		if(!InternetUtilities.hasInternetConnectivity())
		{
			Utilities.showInternetConnectionDialog((RecentSearchesActivity)activity);
		}
		else
		{
			if(Utilities.checkIfLocationServiceIsOn(activity) || CurrentLocation.getInstance().getCurrentLocation() != null)
			{
				if (CurrentFavouriteLists.getInstance().getRecentSearches().get(position) instanceof RouteProfile){
					try {
						for (int i=0; i<CurrentFavouriteLists.getInstance().getFavouriteRoutes().size(); i++){
							// Matching relies on the profiles' equals, so every favourite route
							// equal to the entry is stamped, not only one.
							if(CurrentFavouriteLists.getInstance().getRecentSearches().get(position).equals(CurrentFavouriteLists.getInstance().getFavouriteRoutes().get(i))){
								CurrentFavouriteLists.getInstance().getFavouriteRoutes().get(i).setRecentTime(System.currentTimeMillis());
							}
						}
						ClickStreamV2.logSelectedItemEvent("Recent List - [Selected item...]", ((RouteProfile) CurrentFavouriteLists.getInstance().getRecentSearches().get(position)).getName(), "Recent", "Route");
						RouteManager.getInstance().activateRoute((RouteProfile) CurrentFavouriteLists.getInstance().getRecentSearches().get(position), false);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				} 
				if (CurrentFavouriteLists.getInstance().getRecentSearches().get(position) instanceof DestinationProfile){
					
					if (!CurrentLocation.getInstance().isCurrentLocationAccurate() && !forceFindingRoutes){
						Utilities.showProgressDialog(activity, false, getString(R.string.Searching_for_a_more_accurate_GPS_fix));
						Thread t = new Thread(new Runnable() {
							boolean continueShowingProgressDialog = true;
							
							public void run() {
								for(int i = 0; (i < 10) && continueShowingProgressDialog; i++) {
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if (CurrentLocation.getInstance().isCurrentLocationAccurate())
										continueShowingProgressDialog = false;
								}
								
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (continueShowingProgressDialog) {
											Toast.makeText(context, getString(R.string.The_GPS_location_is_still_not_accurate), Toast.LENGTH_LONG).show();
											searchRecent(position, true);
										} else {
											searchRecent(position, true);
										}
										Utilities.hideProgressDialog();
									}
								});
								
							}
						});
						t.start();
					}
					else
					{
						DestinationProfile destinationProfile = new DestinationProfile();
						
						destinationProfile.setDestination_id(((DestinationProfile) CurrentFavouriteLists.getInstance().getRecentSearches().get(position)).getDestination_id());
						destinationProfile.setName(((DestinationProfile) CurrentFavouriteLists.getInstance().getRecentSearches().get(position)).getName());
						destinationProfile.setAddress(((DestinationProfile) CurrentFavouriteLists.getInstance().getRecentSearches().get(position)).getAddress());
						destinationProfile.setLat(((DestinationProfile) CurrentFavouriteLists.getInstance().getRecentSearches().get(position)).getLat());
						destinationProfile.setLog(((DestinationProfile) CurrentFavouriteLists.getInstance().getRecentSearches().get(position)).getLog());
						destinationProfile.setActual_lat(((DestinationProfile) CurrentFavouriteLists.getInstance().getRecentSearches().get(position)).getActual_lat());
						destinationProfile.setActual_log(((DestinationProfile) CurrentFavouriteLists.getInstance().getRecentSearches().get(position)).getActual_log());
						destinationProfile.setWaypoints(((DestinationProfile) CurrentFavouriteLists.getInstance().getRecentSearches().get(position)).getWaypoints());
						// Entries without a name are plain searched addresses
						if(((DestinationProfile) CurrentFavouriteLists.getInstance().getRecentSearches().get(position)).getName() == null){
							// Stamps each recently searched entry equal to this one and saves it
							// through saveRecentlySearchedDestination; the named-entry branch
							// below only stamps entries in memory.
							for (int i=0; i<CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().size(); i++){
								if(CurrentFavouriteLists.getInstance().getRecentSearches().get(position).equals(CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().get(i))){
									CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().get(i).setRecentTime(System.currentTimeMillis());
									CurrentFavouriteLists.getInstance().saveRecentlySearchedDestination(CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().get(i));									
								}
							}
						}else{
							// Both saved destinations and community favourites are checked, so an
							// entry equal to items in both lists is stamped in both.
							for (int i=0; i<CurrentFavouriteLists.getInstance().getFavouriteDestinations().size(); i++){
								if(CurrentFavouriteLists.getInstance().getRecentSearches().get(position).equals(CurrentFavouriteLists.getInstance().getFavouriteDestinations().get(i))){
									CurrentFavouriteLists.getInstance().getFavouriteDestinations().get(i).setRecentTime(System.currentTimeMillis());
								}
							}
							for (int i=0; i<CurrentFavouriteLists.getInstance().getCommunityFavourites().size(); i++){
								if(CurrentFavouriteLists.getInstance().getRecentSearches().get(position).equals(CurrentFavouriteLists.getInstance().getCommunityFavourites().get(i))){
									CurrentFavouriteLists.getInstance().getCommunityFavourites().get(i).setRecentTime(System.currentTimeMillis());
								}
							}
						}
						
						ClickStreamV2.logSelectedItemEvent("Recent List - [Selected item...]", destinationProfile.getName(), "Recent", "Destination", "Destination");

						RouteManager.getInstance().startGettingRouteSelectionsThread(null, null, destinationProfile, TAConfigurations.getConfigurations().getBoolean("RouteOptionsAvoidToll",false), TAConfigurations.getConfigurations().getBoolean("RouteOptionsAvoidHighway",false), null);
						Intent routeFinderIntent = new Intent(activity, RouteFinderActivity.class);
						routeFinderIntent.putExtra("DestinationProfile", destinationProfile);
						startActivity(routeFinderIntent);
					}
				}
			}
		}
	}
   
	/**
	 * The back key is logged as "Device" after super.onBackPressed has already handled it.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ClickStreamV2.logEvent("Recent List - [Back]", "Pressed From:", "Device");
	}

}
