/*
 * Shows one of seven lists picked by the "ListViewType" intent extra: saved destinations,
 * community favourites, saved routes, routes to choose for monitoring, or one of three kinds of
 * POI. onCreate builds the list at once when the matching list in the CurrentFavouriteLists
 * singleton is non-empty. Otherwise it starts FetchListTask, which loads from ServerDelegate on a
 * worker thread, stores the results in that singleton and then calls the same setup method on the
 * UI thread. Taps and long-press dialogs start a route search, activate a route, open a POI
 * details screen or hand a route back to the caller. onResume re-sorts the shared lists and
 * refreshes whichever adapters exist.
 */
package com.ixbenix.ta.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.cache.CurrentFavouriteLists;
import com.ixbenix.ta.android.json.DestinationProfile;
import com.ixbenix.ta.android.json.GetDestinationProfilesResponse;
import com.ixbenix.ta.android.json.GetPoisInfoResponse;
import com.ixbenix.ta.android.json.Poi;
import com.ixbenix.ta.android.json.PoiType;
import com.ixbenix.ta.android.json.RouteProfile;
import com.ixbenix.ta.android.managers.AdManager;
import com.ixbenix.ta.android.managers.RouteManager;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.InternetUtilities;
import com.ixbenix.ta.android.utilities.ServerDelegate;
import com.ixbenix.ta.android.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;

public class FavouriteListViewActivity extends FragmentActivity {

    /**
     * Each lifecycle hook passes this activity to the matching ClickStreamV2 session call: start,
     * resume, pause and end follow onStart, onResume, onPause and onStop.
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
        ClickStreamV2.onEndSession(this);
    }

    /**
     * These values must match the "ListViewType" extra that callers send. They also travel through
     * FetchListTask as its parameter and result, so onPostExecute can pick the setup method.
     * searchDestination is called with the literals 0 and 1, which equal the first two constants.
     */
    private final int TYPE_SAVED_DESTINATIONS = 0;
    private final int TYPE_COMMUNITY_FAVOURITES = 1;
    private final int TYPE_SAVED_ROUTES = 2;
    private final int TYPE_SELECT_ROUTE_FOR_MONITORING = 3;
    private final int TYPE_VENUES = 4;
    private final int TYPE_CAR_POOL_LOTS = 5;
    private final int TYPE_CAA_STORES = 6;

    /**
     * Read once in onCreate and -1 when the extra is missing, which makes onCreate finish. The
     * back-button and device-back logging branch on it later.
     */
    private int listViewType;
    private TextView listTitleTextView;
    private ImageView backButton;
    private ListView favouritesListView;
    /**
     * Holds the same object as this, so anonymous listeners can build Dialogs and Intents, where a
     * bare this would refer to the listener.
     */
    private Activity activity;
    /**
     * Each adapter stays null until its setup method runs, which is why onResume and the delete
     * callbacks check for null. The destination and route adapters wrap the singleton's lists
     * themselves, so changing those lists and calling notifyDataSetChanged updates the rows.
     */
    private ArrayAdapter<DestinationProfile> communityFavouritesAdapter;
    private ArrayAdapter<DestinationProfile> favouriteDestinationsAdapter;
    /**
     * Shared by the saved-routes and route-monitoring modes, as both display the singleton's
     * favourite routes list.
     */
    private ArrayAdapter<RouteProfile> favouriteRoutesAdapter;
    /**
     * Rebuilt by each POI setup method. Row positions index straight into it, and the three search
     * methods read the selected Poi from it by position.
     */
    private ArrayList<Poi> venuesList;
    private ArrayAdapter<Poi> poisAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is kept on and the hardware volume keys set to the music stream, as for the
        // app's other screens that call the same helpers.
        Utilities.keepScreenOn(this);
        setContentView(R.layout.activity_favourite_list_view);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        activity = this;
        // A missing extra gives -1, matches no branch below and ends in finish().
        listViewType = getIntent().getIntExtra("ListViewType", -1);
        backButton = (ImageView) findViewById(R.id.btn_back);
        // SRC_ATOP tints the back icon's visible pixels with the selected-state colour and keeps
        // its transparent parts.
        backButton.setColorFilter(getResources().getColor(R.color.primary_bg_selected), PorterDuff.Mode.SRC_ATOP);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the four destination and route modes log a back event here. "App" marks the
                // on-screen button, while onBackPressed logs "Device" for the hardware key. The
                // three POI modes close without logging.
                if (listViewType == TYPE_SAVED_DESTINATIONS)
                    ClickStreamV2.logEvent("Saved Destinations - [Back]", "Pressed From:", "App");
                else if (listViewType == TYPE_COMMUNITY_FAVOURITES)
                    ClickStreamV2.logEvent(ClickStreamV2.Community_Favourite_Back, "Pressed From:", "App");
                else if (listViewType == TYPE_SAVED_ROUTES)
                    ClickStreamV2.logEvent("Saved Routes - [Back]", "Pressed From:", "App");
                else if (listViewType == TYPE_SELECT_ROUTE_FOR_MONITORING)
                    ClickStreamV2.logEvent("Advance Monitoring - [Back...]", "Pressed From:", "App");

                finish();
            }
        });

        favouritesListView = (ListView) findViewById(R.id.lv_favourites);
        listTitleTextView = (TextView) findViewById(R.id.tv_list_title);

        // For each known type, a non-empty cached list is shown directly. An empty one triggers a
        // server fetch, after which the setup runs anyway and shows the empty view if nothing came
        // back. An empty cache therefore causes a fetch every time the screen opens.
        if (listViewType == TYPE_SAVED_DESTINATIONS) {
            if (CurrentFavouriteLists.getInstance().getFavouriteDestinations().size() > 0) {
                setupSavedDestinations();
            } else {
                fetchListFromServer(TYPE_SAVED_DESTINATIONS);
            }
        } else if (listViewType == TYPE_COMMUNITY_FAVOURITES) {
            if (CurrentFavouriteLists.getInstance().getCommunityFavourites().size() > 0) {
                setupCommunityFavourites();
            } else {
                fetchListFromServer(TYPE_COMMUNITY_FAVOURITES);
            }
        } else if (listViewType == TYPE_SAVED_ROUTES) {
            if (CurrentFavouriteLists.getInstance().getFavouriteRoutes().size() > 0) {
                setupSavedRoutes();
            } else {
                fetchListFromServer(TYPE_SAVED_ROUTES);
            }
        } else if (listViewType == TYPE_SELECT_ROUTE_FOR_MONITORING) {
            // Monitoring mode tests the same favourite-routes list as saved routes, because both
            // display it.
            if (CurrentFavouriteLists.getInstance().getFavouriteRoutes().size() > 0) {
                setupSelectRouteForMonitoring();
            } else {
                fetchListFromServer(TYPE_SELECT_ROUTE_FOR_MONITORING);
            }
        } else if (listViewType == TYPE_VENUES) {
            // The three POI modes decide whether to fetch by looking at the community favourites
            // list, not at venuesList. Their setup methods then read POIs from
            // Utilities.getPoisInfoResponse("poi").
            if (CurrentFavouriteLists.getInstance().getCommunityFavourites().size() > 0) {
                setupVenues();
            } else {
                fetchListFromServer(TYPE_VENUES);
            }
        } else if (listViewType == TYPE_CAR_POOL_LOTS) {
            if (CurrentFavouriteLists.getInstance().getCommunityFavourites().size() > 0) {
                setupCarPoolLots();
            } else {
                fetchListFromServer(TYPE_CAR_POOL_LOTS);
            }
        } else if (listViewType == TYPE_CAA_STORES) {
            if (CurrentFavouriteLists.getInstance().getCommunityFavourites().size() > 0) {
                setupCAAStores();
            } else {
                fetchListFromServer(TYPE_CAA_STORES);
            }
        } else {
            // The early return keeps an unknown type from setting the title or font on a finishing
            // activity.
            finish();
            return;
        }

        // Set after the branch above, so the title also appears while a fetch is still running.
        listTitleTextView.setText(getIntent().getStringExtra("ListViewTitle"));

        // An empty "CustomHeaderFont" value, the default when the key is absent, leaves the
        // layout's own typeface in place.
        if(!TAConfigurations.getConfigurations().getString("CustomHeaderFont", "").isEmpty()) {
            listTitleTextView.setTypeface(Utilities.getTypeFace(this, TAConfigurations.getConfigurations().getString("CustomHeaderFont", "")));
        }
    }

    /**
     * The parameter hides the field of the same name. From Honeycomb on, a plain execute() runs
     * AsyncTasks one at a time on a shared serial executor, so the thread pool is named to avoid
     * waiting behind other tasks. On older releases execute() already runs in parallel.
     */
    private void fetchListFromServer(int listViewType) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new FetchListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, listViewType);
        else
            new FetchListTask().execute(listViewType);
    }

    /**
     * Collects every Poi from all POI types whose code is 50001 into a new venuesList. A null
     * response leaves the list empty, so the empty view shows the car-pool message.
     */
    private void setupCarPoolLots() {
        venuesList = new ArrayList<Poi>();
        GetPoisInfoResponse getPoisInfoResponse = Utilities.getPoisInfoResponse("poi");

        if (getPoisInfoResponse != null) {
            for (PoiType poiType : getPoisInfoResponse.getPOITypes()) {
                if(poiType.getCode() == 50001) {
                    for (Poi poi : poiType.getPois()) {
                        venuesList.add(poi);
                    }
                }
            }
        }

        // The third argument inflates a throwaway row only to read the id of its R.id.text view,
        // which equals R.id.text. It throws if the layout has no such view. Each row shows the
        // item's toString().
        poisAdapter = new ArrayAdapter<Poi>(this, R.layout.layout_list_item,
                getLayoutInflater().inflate(R.layout.layout_list_item, null)
                        .findViewById(R.id.text).getId(), venuesList);
        favouritesListView.setAdapter(poisAdapter);
        TextView emptyTextView = (TextView) findViewById(R.id.emptyText);
        emptyTextView.setText(getString(R.string.No_car_pool_lots_available));
        emptyTextView.setTextColor(R.color.black);
        LinearLayout emptyLayout = (LinearLayout) findViewById(android.R.id.empty);
        favouritesListView.setEmptyView(emptyLayout);
        // A tap and the dialog's button both lead to searchCarPoolLot with the same position.
        favouritesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                searchCarPoolLot(position);
            }
        });

        // Returning true consumes the long press, so the item-click listener does not also fire.
        favouritesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                displayCarPoolLotContext(position);
                return true;
            }

            // The Poi is read once when the dialog opens. Its name fills the header, and the
            // dialog is dismissed only after the details screen is started.
            private void displayCarPoolLotContext(final int position) {
                final Poi venue = venuesList.get(position);
                final Dialog favouritesContextDialog = new Dialog(activity);
                favouritesContextDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                favouritesContextDialog.setContentView(R.layout.context_menu_favourites);
                favouritesContextDialog.findViewById(R.id.context_layout_for_car_pool_lots).setVisibility(View.VISIBLE);
                TextView headerTextView = (TextView) favouritesContextDialog.findViewById(R.id.tv_header_name);
                headerTextView.setText(venue.getName());
                Button favouriteSearchButton = (Button) favouritesContextDialog.findViewById(R.id.btn_display_venue_details);

                favouriteSearchButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        searchCarPoolLot(position);
                        favouritesContextDialog.dismiss();
                    }
                });

                favouritesContextDialog.show();
            }
        });
    }

    /**
     * Same construction as the car-pool list, but it keeps POI types with code 10001. searchVenue
     * passes that same code on as "PoiGroup".
     */
    private void setupVenues() {
        venuesList = new ArrayList<Poi>();
        GetPoisInfoResponse getPoisInfoResponse = Utilities.getPoisInfoResponse("poi");

        if (getPoisInfoResponse != null) {
            for (PoiType poiType : getPoisInfoResponse.getPOITypes()) {
                if(poiType.getCode() == 10001) {
                    for (Poi poi : poiType.getPois()) {
                        venuesList.add(poi);
                    }
                }
            }
        }

        poisAdapter = new ArrayAdapter<Poi>(this, R.layout.layout_list_item,
                getLayoutInflater().inflate(R.layout.layout_list_item, null)
                        .findViewById(R.id.text).getId(), venuesList);
        favouritesListView.setAdapter(poisAdapter);
        TextView emptyTextView = (TextView) findViewById(R.id.emptyText);
        emptyTextView.setText(getString(R.string.No_venues_available));
        emptyTextView.setTextColor(R.color.black);
        LinearLayout emptyLayout = (LinearLayout) findViewById(android.R.id.empty);
        favouritesListView.setEmptyView(emptyLayout);
        // Rows open VenueDetailsActivity, either directly on tap or from the long-press dialog's
        // button.
        favouritesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                searchVenue(position);
            }
        });

        favouritesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                displayVenuesContext(position);
                return true;
            }

            private void displayVenuesContext(final int position) {
                final Poi venue = venuesList.get(position);
                final Dialog favouritesContextDialog = new Dialog(activity);
                favouritesContextDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                favouritesContextDialog.setContentView(R.layout.context_menu_favourites);
                favouritesContextDialog.findViewById(R.id.context_layout_for_venues).setVisibility(View.VISIBLE);
                TextView headerTextView = (TextView) favouritesContextDialog.findViewById(R.id.tv_header_name);
                headerTextView.setText(venue.getName());
                Button favouriteSearchButton = (Button) favouritesContextDialog.findViewById(R.id.btn_display_venue_details);

                favouriteSearchButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        searchVenue(position);
                        favouritesContextDialog.dismiss();
                    }
                });

                favouritesContextDialog.show();
            }
        });
    }

    /**
     * Same construction again for POI types with code 60001. Selections open
     * CAAStoreDetailsActivity.
     */
    private void setupCAAStores() {
        venuesList = new ArrayList<Poi>();
        GetPoisInfoResponse getPoisInfoResponse = Utilities.getPoisInfoResponse("poi");

        if (getPoisInfoResponse != null) {
            for (PoiType poiType : getPoisInfoResponse.getPOITypes()) {
                if(poiType.getCode() == 60001) {
                    for (Poi poi : poiType.getPois()) {
                        venuesList.add(poi);
                    }
                }
            }
        }

        poisAdapter = new ArrayAdapter<Poi>(this, R.layout.layout_list_item,
                getLayoutInflater().inflate(R.layout.layout_list_item, null)
                        .findViewById(R.id.text).getId(), venuesList);
        favouritesListView.setAdapter(poisAdapter);
        TextView emptyTextView = (TextView) findViewById(R.id.emptyText);
        emptyTextView.setText(getString(R.string.No_caa_stores_available));
        emptyTextView.setTextColor(R.color.black);
        LinearLayout emptyLayout = (LinearLayout) findViewById(android.R.id.empty);
        favouritesListView.setEmptyView(emptyLayout);
        favouritesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                searchCAAStore(position);
            }
        });

        favouritesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                displayCAAStoresContext(position);
                return true;
            }

            // The dialog shows the context section with id context_layout_for_car_pool_lots, the
            // same one the car-pool dialog uses.
            private void displayCAAStoresContext(final int position) {
                final Poi venue = venuesList.get(position);
                final Dialog favouritesContextDialog = new Dialog(activity);
                favouritesContextDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                favouritesContextDialog.setContentView(R.layout.context_menu_favourites);
                favouritesContextDialog.findViewById(R.id.context_layout_for_car_pool_lots).setVisibility(View.VISIBLE);
                TextView headerTextView = (TextView) favouritesContextDialog.findViewById(R.id.tv_header_name);
                headerTextView.setText(venue.getName());
                Button favouriteSearchButton = (Button) favouritesContextDialog.findViewById(R.id.btn_display_venue_details);

                favouriteSearchButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        searchCAAStore(position);
                        favouritesContextDialog.dismiss();
                    }
                });

                favouritesContextDialog.show();
            }
        });
    }

    /**
     * The selected Poi is serialised with Gson into the "PoiJson" extra, so the details screen
     * must parse it back into the same class. The position must be valid for venuesList, or get
     * throws.
     */
    private void searchCAAStore(int position) {
        Gson gson = new Gson();
        Intent venueDetailsIntent = new Intent(activity, CAAStoreDetailsActivity.class);
        venueDetailsIntent.putExtra("PoiJson", gson.toJson(venuesList.get(position)));
        startActivity(venueDetailsIntent);
    }

    /**
     * Identical to searchCAAStore except for the target activity.
     */
    private void searchCarPoolLot(int position) {
        Gson gson = new Gson();
        Intent venueDetailsIntent = new Intent(activity, CarPoolLotDetailsActivity.class);
        venueDetailsIntent.putExtra("PoiJson", gson.toJson(venuesList.get(position)));
        startActivity(venueDetailsIntent);
    }

    /**
     * Adds "Search" = 1 and "PoiGroup" = 10001 next to the JSON of the Poi, for
     * VenueDetailsActivity to read.
     */
    private void searchVenue(int position) {
        Intent venueDetailsIntent = new Intent(activity, VenueDetailsActivity.class);
        venueDetailsIntent.putExtra("Search", 1);
        venueDetailsIntent.putExtra("PoiGroup", 10001);
        Gson gson = new Gson();
        venueDetailsIntent.putExtra("PoiJson", gson.toJson(venuesList.get(position)));
        startActivity(venueDetailsIntent);
    }

    /**
     * The block only looks up two text views when both Ixnoria flags are true, with
     * "RegisterIxnoriaService" defaulting to true. The list set-up after it runs in every case.
     */
    private void setupSavedDestinations() {
        if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureIxnoria", false) && TAConfigurations.getConfigurations().getBoolean("RegisterIxnoriaService", true)) {

            TextView tvSavedDestinations = (TextView) findViewById(R.id.textview_saved_destinations);
            TextView tvFrequentStays = (TextView) findViewById(R.id.textview_frequent_stays);


        }

        // The adapter wraps the singleton's list itself, so the delete callback can remove from
        // that list and notify the adapter for the row to disappear.
        favouriteDestinationsAdapter = new ArrayAdapter<DestinationProfile>(this, R.layout.layout_list_item,
                getLayoutInflater().inflate(R.layout.layout_list_item, null)
                .findViewById(R.id.text).getId(), CurrentFavouriteLists.getInstance().getFavouriteDestinations());
        favouritesListView.setAdapter(favouriteDestinationsAdapter);
        TextView emptyTextView = (TextView) findViewById(R.id.emptyText);
        emptyTextView.setText(R.string.No_destinations_saved);
        emptyTextView.setTextColor(R.color.black);
        // Only the saved-destinations and saved-routes modes put a tutorial image in the empty
        // view.
        ImageView imageView = (ImageView) findViewById(R.id.emptyImage);
        imageView.setImageResource(R.drawable.tutorial_save_destination);
        LinearLayout emptyLayout = (LinearLayout) findViewById(android.R.id.empty);
        favouritesListView.setEmptyView(emptyLayout);
        favouritesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // 0 equals TYPE_SAVED_DESTINATIONS, so searchDestination reads from the favourite
                // destinations list.
                searchDestination(position, 0);

            }
        });

        favouritesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                displayFavouriteDestinationsContext(position);
                return true;
            }

            // The DestinationProfile is taken when the dialog opens and kept as an object. Search
            // still uses the position, but delete works on this object.
            private void displayFavouriteDestinationsContext(final int position) {
                final DestinationProfile destinationProfile = CurrentFavouriteLists.getInstance().getFavouriteDestinations().get(position);
                final Dialog favouritesContextDialog = new Dialog(activity);
                favouritesContextDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                favouritesContextDialog.setContentView(R.layout.context_menu_favourites);
                favouritesContextDialog.findViewById(R.id.context_layout_for_save_destinations).setVisibility(View.VISIBLE);
                TextView headerTextView = (TextView) favouritesContextDialog.findViewById(R.id.tv_header_name);
                headerTextView.setText(destinationProfile.getName());
                Button favouriteSearchButton = (Button) favouritesContextDialog.findViewById(R.id.btn_search_saved_destination);

                favouriteSearchButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        searchDestination(position, 0);
                        favouritesContextDialog.dismiss();
                    }
                });

                Button favouriteDeleteButton = (Button) favouritesContextDialog.findViewById(R.id.btn_delete_saved_destination);
                favouriteDeleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // The event is logged before the server call, so it is recorded even when
                        // the deletion later fails.
                        ClickStreamV2.logSelectedItemEvent("Saved Destinations - [Deleted Item...]", destinationProfile.getName(), "Saved Destination", "Destination");
                        // Runs the server delete on a separate thread, since Android rejects
                        // network calls on the main thread.
                        final Thread deleteRouteThread = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    ServerDelegate.deleteDestination(destinationProfile.getDestination_id());
                                    // A destination named home or work, in any letter case, clears
                                    // the matching "Is…AddressSure" flag after the server delete
                                    // returns. Any other name leaves both flags as they are.
                                    if (destinationProfile.getName().toLowerCase().equalsIgnoreCase("HOME")) {
                                        TAConfigurations.setBoolean("IsHomeAddressSure", false);
                                    } else if (destinationProfile.getName().toLowerCase().equalsIgnoreCase("WORK")) {
                                        TAConfigurations.setBoolean("IsWorkAddressSure", false);
                                    }
                                    // The adapter's list may only be changed and refreshed on the
                                    // UI thread, so both are posted back to it.
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            CurrentFavouriteLists.getInstance().getFavouriteDestinations().remove(destinationProfile);
                                            if (favouriteDestinationsAdapter != null)
                                                favouriteDestinationsAdapter.notifyDataSetChanged();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        deleteRouteThread.start();
                        // The dialog closes at once, without waiting for the worker thread to
                        // finish.
                        favouritesContextDialog.dismiss();
                    }
                });

                favouritesContextDialog.show();
            }
        });
    }

    /**
     * Community favourites offer search only. There is no delete button, and taps pass 1
     * (TYPE_COMMUNITY_FAVOURITES) to searchDestination.
     */
    private void setupCommunityFavourites() {

        communityFavouritesAdapter = new ArrayAdapter<DestinationProfile>(this, R.layout.layout_list_item,
                getLayoutInflater().inflate(R.layout.layout_list_item, null)
                .findViewById(R.id.text).getId(), CurrentFavouriteLists.getInstance().getCommunityFavourites());
        favouritesListView.setAdapter(communityFavouritesAdapter);

        TextView emptyTextView = (TextView) findViewById(R.id.emptyText);
        emptyTextView.setText(getString(R.string.No_community_favourites_available));
        emptyTextView.setTextColor(R.color.black);
        LinearLayout emptyLayout = (LinearLayout) findViewById(android.R.id.empty);
        favouritesListView.setEmptyView(emptyLayout);
        favouritesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                searchDestination(position, 1);
            }
        });

        favouritesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                displayCommunityFavouritesContext(position);
                return true;
            }

            private void displayCommunityFavouritesContext(final int position) {
                // The profile is read when the dialog opens. Its name is used both as the dialog
                // title and as the visible header text.
                final DestinationProfile destinationProfile = CurrentFavouriteLists.getInstance().getCommunityFavourites().get(position);
                final Dialog favouritesContextDialog = new Dialog(activity);
                favouritesContextDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                favouritesContextDialog.setContentView(R.layout.context_menu_favourites);
                favouritesContextDialog.setTitle(destinationProfile.getName());
                favouritesContextDialog.findViewById(R.id.context_layout_for_community_destinations).setVisibility(View.VISIBLE);
                TextView headerTextView = (TextView) favouritesContextDialog.findViewById(R.id.tv_header_name);
                headerTextView.setText(destinationProfile.getName());
                Button favouriteSearchButton = (Button) favouritesContextDialog.findViewById(R.id.btn_search_community_destination);

                favouriteSearchButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        searchDestination(position, 1);
                        favouritesContextDialog.dismiss();
                    }
                });

                favouritesContextDialog.show();
            }
        });
    }

    /**
     * Same adapter and empty-view pattern as saved destinations, but a tap activates the route
     * instead of searching.
     */
    private void setupSavedRoutes() {
        favouriteRoutesAdapter = new ArrayAdapter<RouteProfile>(this, R.layout.layout_list_item,
                getLayoutInflater().inflate(R.layout.layout_list_item, null)
                .findViewById(R.id.text).getId(), CurrentFavouriteLists.getInstance().getFavouriteRoutes());
        favouritesListView.setAdapter(favouriteRoutesAdapter);
        TextView emptyTextView = (TextView) findViewById(R.id.emptyText);
        emptyTextView.setText(R.string.No_routes_saved);
        emptyTextView.setTextColor(R.color.black);
        ImageView imageView = (ImageView) findViewById(R.id.emptyImage);
        imageView.setImageResource(R.drawable.tutorial_save_route);
        LinearLayout emptyLayout = (LinearLayout) findViewById(android.R.id.empty);
        favouritesListView.setEmptyView(emptyLayout);
        favouritesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                activateRoute(position);

            }
        });

        favouritesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                displayFavouriteRoutesContext(position);
                return true;
            }

            private void displayFavouriteRoutesContext(final int position) {
                // Taken when the dialog opens. Activate goes back through the position, while
                // delete uses this object and its getProfile_id().
                final RouteProfile routeProfile = CurrentFavouriteLists.getInstance().getFavouriteRoutes().get(position);
                final Dialog favouritesContextDialog = new Dialog(activity);
                favouritesContextDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                favouritesContextDialog.setContentView(R.layout.context_menu_favourites);
                favouritesContextDialog.setTitle(routeProfile.getName());
                favouritesContextDialog.findViewById(R.id.context_layout_for_saved_routes).setVisibility(View.VISIBLE);
                TextView headerTextView = (TextView) favouritesContextDialog.findViewById(R.id.tv_header_name);
                headerTextView.setText(routeProfile.getName());
                Button favouriteActivateButton = (Button) favouritesContextDialog.findViewById(R.id.btn_activate_route);

                favouriteActivateButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activateRoute(position);
                        favouritesContextDialog.dismiss();
                    }
                });

                Button favouriteDeleteButton = (Button) favouritesContextDialog.findViewById(R.id.btn_delete_route);
                favouriteDeleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // The deletion is logged before the server call, on the UI thread.
                        ClickStreamV2.logSelectedItemEvent("Saved Routes - [Deleted Item...]", routeProfile.getName(), "Saved Route", "Route");
                        final Thread deleteRouteThread = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // If this call throws, the runOnUiThread block below is never
                                    // posted, so the route stays in the list.
                                    ServerDelegate.deleteRoute(routeProfile.getProfile_id());

                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // The local route is removed on the UI thread that
                                            // owns the adapter, as the profile itself: an earlier
                                            // delete may have moved it from the position the
                                            // dialog opened at.
                                            CurrentFavouriteLists.getInstance().getFavouriteRoutes().remove(routeProfile);
                                            if (favouriteRoutesAdapter != null)
                                                favouriteRoutesAdapter.notifyDataSetChanged();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // The thread starts and the dialog closes at once, so the row disappears
                        // only once the server has answered.
                        deleteRouteThread.start();
                        favouritesContextDialog.dismiss();
                    }
                });

                favouritesContextDialog.show();
            }
        });
    }

    /**
     * No empty view or long-press dialog is set in this mode. A tap writes the route's name,
     * profile id and isIs_favorite() value into this activity's own launching intent and returns
     * it with RESULT_OK. The caller receives it only if it started this screen for a result.
     */
    private void setupSelectRouteForMonitoring() {
        favouriteRoutesAdapter = new ArrayAdapter<RouteProfile>(this, R.layout.layout_list_item,
                getLayoutInflater().inflate(R.layout.layout_list_item, null)
                .findViewById(R.id.text).getId(), CurrentFavouriteLists.getInstance().getFavouriteRoutes());
        favouritesListView.setAdapter(favouriteRoutesAdapter);
        favouritesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                ClickStreamV2.logEvent("Advance Monitoring - [Select Route]");
                RouteProfile routeProfile = CurrentFavouriteLists.getInstance().getFavouriteRoutes().get(position);
                getIntent().putExtra("routeName", routeProfile.getName());
                getIntent().putExtra("profileId", routeProfile.getProfile_id());
                getIntent().putExtra("isFavourite", routeProfile.isIs_favorite());
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }
        });
    }

    /**
     * Without connectivity only the connection dialog appears, and no route search starts.
     * Otherwise the chosen entry's recent time is stamped and its name, address, lat and log are
     * copied into a new DestinationProfile. Its list is sorted only after the copy, since the
     * position refers to the order before sorting. Any listViewType other than 0 or 1 leaves the
     * new profile with its default fields.
     */
    protected void searchDestination(int position, int listViewType) {

        if (!InternetUtilities.hasInternetConnectivity()) {
            Utilities.showInternetConnectionDialog(this);
        } else {
            DestinationProfile destinationProfile = new DestinationProfile();

            if (listViewType == TYPE_SAVED_DESTINATIONS) {
                CurrentFavouriteLists.getInstance().getFavouriteDestinations().get(position).setRecentTime(System.currentTimeMillis());
                destinationProfile.setName(CurrentFavouriteLists.getInstance().getFavouriteDestinations().get(position).getName());
                destinationProfile.setAddress(CurrentFavouriteLists.getInstance().getFavouriteDestinations().get(position).getAddress());
                destinationProfile.setLat(CurrentFavouriteLists.getInstance().getFavouriteDestinations().get(position).getLat());
                destinationProfile.setLog(CurrentFavouriteLists.getInstance().getFavouriteDestinations().get(position).getLog());
                ClickStreamV2.logSelectedItemEvent("Saved Destinations - [Selected Item...]", destinationProfile.getName(), "Saved Destination", "Destination", "Destination");
                // Sorting reorders the list that the adapter wraps. onResume later calls
                // notifyDataSetChanged so the rows match the new order.
                Collections.sort(CurrentFavouriteLists.getInstance().getFavouriteDestinations());
            } else if (listViewType == TYPE_COMMUNITY_FAVOURITES) {
                ClickStreamV2.logEvent(ClickStreamV2.Community_Favourite_Selected_Item);
                CurrentFavouriteLists.getInstance().getCommunityFavourites().get(position).setRecentTime(System.currentTimeMillis());
                destinationProfile.setName(CurrentFavouriteLists.getInstance().getCommunityFavourites().get(position).getName());
                destinationProfile.setAddress(CurrentFavouriteLists.getInstance().getCommunityFavourites().get(position).getAddress());
                destinationProfile.setLat(CurrentFavouriteLists.getInstance().getCommunityFavourites().get(position).getLat());
                destinationProfile.setLog(CurrentFavouriteLists.getInstance().getCommunityFavourites().get(position).getLog());
                ClickStreamV2.logSelectedItemEvent(ClickStreamV2.Community_Favourite_Selected_Item, destinationProfile.getName(), ClickStreamV2.SECTION_COMMUNITY_FAV, "Destination", "Destination");
                Collections.sort(CurrentFavouriteLists.getInstance().getCommunityFavourites());
            }


            // Route selections for the copied destination start loading before RouteFinderActivity
            // opens. The avoid-toll and avoid-highway options come from configuration and default
            // to false, and the other three arguments are null.
            RouteManager.getInstance().startGettingRouteSelectionsThread(
                    null,
                    null, destinationProfile,
                    TAConfigurations.getConfigurations().getBoolean("RouteOptionsAvoidToll", false),
                    TAConfigurations.getConfigurations().getBoolean("RouteOptionsAvoidHighway", false),
                    null);
            Intent searchIntent = new Intent(this, RouteFinderActivity.class);
            // Passing the DestinationProfile as an extra needs it to be Serializable or
            // Parcelable.
            searchIntent.putExtra("DestinationProfile", destinationProfile);
            startActivity(searchIntent);
        }
    }

    /**
     * Logs the selection, stamps the route's recent time, activates it with false as the second
     * argument and re-sorts the favourite routes. CLEAR_TOP with SINGLE_TOP then brings the
     * existing MainActivity to the front and closes screens above it, this one included. An
     * exception at any step, such as an out-of-range position, is printed and stops the remaining
     * steps, so the user stays here.
     */
    protected void activateRoute(int position) {

        try {
            ClickStreamV2.logSelectedItemEvent("Saved Routes - [Selected Item...]", CurrentFavouriteLists.getInstance().getFavouriteRoutes().get(position).getName(), "Saved Route", "Route");
            CurrentFavouriteLists.getInstance().getFavouriteRoutes().get(position).setRecentTime(System.currentTimeMillis());
            RouteManager.getInstance().activateRoute(CurrentFavouriteLists.getInstance().getFavouriteRoutes().get(position), false);
            Collections.sort(CurrentFavouriteLists.getInstance().getFavouriteRoutes());
            Intent searchIntent = new Intent(getApplicationContext(), MainActivity.class);
            searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(searchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TAContext's current activity is what FetchListTask.onPostExecute checks before building
        // a list. It is set again below after the ad and session calls.
        TAContext.setCurrentActivity(this);
        AdManager.setupAd(this);

        ClickStreamV2.onResumeSession(this);
        TAContext.setCurrentActivity(this);

        // Searches and activations started from here change recent times and may be followed by
        // changes on other screens. The three shared lists are re-sorted and every existing
        // adapter is notified, so rows match the sorted order on return.
        Collections.sort(CurrentFavouriteLists.getInstance().getFavouriteDestinations());
        Collections.sort(CurrentFavouriteLists.getInstance().getCommunityFavourites());
        Collections.sort(CurrentFavouriteLists.getInstance().getFavouriteRoutes());
        if (favouriteDestinationsAdapter != null)
            favouriteDestinationsAdapter.notifyDataSetChanged();

        if (communityFavouritesAdapter != null)
            communityFavouritesAdapter.notifyDataSetChanged();

        if (favouriteRoutesAdapter != null)
            favouriteRoutesAdapter.notifyDataSetChanged();

        // venuesList is not re-sorted. The refresh only redraws the POI rows.
        if(poisAdapter != null)
            poisAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Mirrors the on-screen back button's logging, with "Device" as the source. It then lets
        // the default back handling finish the activity.
        if (listViewType == TYPE_SAVED_DESTINATIONS)
            ClickStreamV2.logEvent("Saved Destinations - [Back]", "Pressed From:", "Device");
        else if (listViewType == TYPE_COMMUNITY_FAVOURITES)
            ClickStreamV2.logEvent(ClickStreamV2.Community_Favourite_Back, "Pressed From:", "Device");
        else if (listViewType == TYPE_SAVED_ROUTES)
            ClickStreamV2.logEvent("Saved Routes - [Back]", "Pressed From:", "Device");
        else if (listViewType == TYPE_SELECT_ROUTE_FOR_MONITORING)
            ClickStreamV2.logEvent("Advance Monitoring - [Back...]", "Pressed From:", "Device");
        super.onBackPressed();
    }

    /**
     * The Integer parameter and result are both the list type. It is passed through unchanged so
     * onPostExecute knows which setup method to call on the UI thread.
     */
    private class FetchListTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected Integer doInBackground(Integer... type) {

            // Both route modes call loadRoutes. Every other type, including the three POI modes,
            // calls loadDestinations, which refreshes both destination lists. An unknown type
            // loads nothing but is still returned.
            if (type[0] == TYPE_SAVED_DESTINATIONS) {
                loadDestinations();
            } else if (type[0] == TYPE_COMMUNITY_FAVOURITES) {
                loadDestinations();
            } else if (type[0] == TYPE_SAVED_ROUTES) {
                loadRoutes();
            } else if (type[0] == TYPE_SELECT_ROUTE_FOR_MONITORING) {
                loadRoutes();
            } else if (type[0] == TYPE_VENUES) {
                loadDestinations();
            } else if (type[0] == TYPE_CAR_POOL_LOTS) {
                loadDestinations();
            } else if (type[0] == TYPE_CAA_STORES) {
                loadDestinations();
            }
            return type[0];
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {

            // The setup runs only when TAContext's current activity is a
            // FavouriteListViewActivity. The instanceof test checks the class, not this instance.
            // If another screen has become current, the fetched data stays in the singleton and no
            // list is built.
            if (TAContext.getCurrentActivity() instanceof FavouriteListViewActivity) {
                if (result == TYPE_SAVED_DESTINATIONS) {
                    setupSavedDestinations();
                } else if (result == TYPE_COMMUNITY_FAVOURITES) {
                    setupCommunityFavourites();
                } else if (result == TYPE_SAVED_ROUTES) {
                    setupSavedRoutes();
                } else if (result == TYPE_SELECT_ROUTE_FOR_MONITORING) {
                    setupSelectRouteForMonitoring();
                } else if (result == TYPE_VENUES) {
                    setupVenues();
                } else if (result == TYPE_CAR_POOL_LOTS) {
                    setupCarPoolLots();
                } else if (result == TYPE_CAA_STORES) {
                    setupCAAStores();
                }
            }
        }

        /**
         * Calls getRouteProfiles(1) and clears the shared list only after that call returns, so a
         * failing call leaves the old list in place. The list then gets only routes whose
         * isIs_favorite() is false, with addCachedDataToFavouriteRoutes called after each one is
         * added. A failure partway through leaves the routes added so far.
         */
        private void loadRoutes() {
            try {
                ArrayList<RouteProfile> routesList = ServerDelegate.getRouteProfiles(1);
                CurrentFavouriteLists.getInstance().getFavouriteRoutes().clear();

                for (RouteProfile routeProfile : routesList) {
                    if (!routeProfile.isIs_favorite()) {
                        CurrentFavouriteLists.getInstance().getFavouriteRoutes().add(routeProfile);
                        CurrentFavouriteLists.getInstance().addCachedDataToFavouriteRoutes(getApplicationContext());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Fetches the POI response only when "EnableFeaturePOI" is true, using the configured
         * "PoiGroup". It then fetches destination profiles with 1. The community list comes from
         * the first enabled flag in this order: community favourites, venues, car pool, CAA store.
         * Later flags are ignored once an earlier one is true. The venue, car-pool and CAA-store
         * branches also need a non-null POI response.
         */
        private void loadDestinations() {

            GetPoisInfoResponse getPoisInfoResponse = null;

            if (TAConfigurations.getConfigurations().getBoolean("EnableFeaturePOI", false)) {
                getPoisInfoResponse = ServerDelegate.getPoisInfoResponse(getApplicationContext(), TAConfigurations.getConfigurations().getString("PoiGroup", ""));
            }

            try {

                GetDestinationProfilesResponse getDestinationProfilesResponse =
                        ServerDelegate.getDestinationProfiles(1);

                if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureCommunityFavourites", false)) {

                    CurrentFavouriteLists.getInstance().setCommunityFavourites(getDestinationProfilesResponse.getCommunity_destinations());
                    CurrentFavouriteLists.getInstance().addCachedDataToCommunityFavourites(getApplicationContext());
                } else if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureVenues", false) && getPoisInfoResponse != null) {
                    ArrayList<DestinationProfile> community_destinations = new ArrayList<DestinationProfile>();

                    for (PoiType poiType : getPoisInfoResponse.getPOITypes()) {
                        if (poiType.getCode() == 10001) {
                            for (Poi poi : poiType.getPois()) {
                                DestinationProfile destinationProfile = new DestinationProfile();
                                destinationProfile.setDestination_id(String.valueOf(poi.getId()));
                                destinationProfile.setName(poi.getName());
                                destinationProfile.setAddress(poi.getAddress());
                                // The venue's lat and log come from two extra attributes, while
                                // its actual lat and log come from the Poi's own coordinates.
                                // parseDouble throws on a missing or malformed value. The outer
                                // catch then prints it and skips every remaining step, including
                                // the user destinations below.
                                destinationProfile.setLat(Double.parseDouble(poi.getExtraPOIAttrsHashMap().get("1000104")));
                                destinationProfile.setLog(Double.parseDouble(poi.getExtraPOIAttrsHashMap().get("1000105")));
                                destinationProfile.setActual_lat(poi.getLat());
                                destinationProfile.setActual_log(poi.getLng());
                                destinationProfile.setWaypoints(poi.getWaypoints());
                                community_destinations.add(destinationProfile);
                            }
                        }
                    }

                    CurrentFavouriteLists.getInstance().setCommunityFavourites(community_destinations);
                    CurrentFavouriteLists.getInstance().addCachedDataToCommunityFavourites(getApplicationContext());
                } else if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureCarPool", false) && getPoisInfoResponse != null) {
                    ArrayList<DestinationProfile> community_destinations = new ArrayList<DestinationProfile>();

                    for (PoiType poiType : getPoisInfoResponse.getPOITypes()) {
                        if (poiType.getCode() == 50001) {
                            for (Poi poi : poiType.getPois()) {
                                DestinationProfile destinationProfile = new DestinationProfile();
                                destinationProfile.setDestination_id(String.valueOf(poi.getId()));
                                destinationProfile.setName(poi.getName());
                                destinationProfile.setAddress(poi.getAddress());
                                destinationProfile.setLat(poi.getLat());
                                destinationProfile.setLog(poi.getLng());
                                // Car-pool entries take their lat and log straight from the Poi
                                // and are flagged as car pool. CAA-store entries are marked as not
                                // car pool and as CAA store instead.
                                destinationProfile.setIsCarPool(true);
                                community_destinations.add(destinationProfile);
                            }
                        }
                    }

                    CurrentFavouriteLists.getInstance().setCommunityFavourites(community_destinations);
                    CurrentFavouriteLists.getInstance().addCachedDataToCommunityFavourites(getApplicationContext());
                } else if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureCAAStore", false) && getPoisInfoResponse != null) {
                    ArrayList<DestinationProfile> community_destinations = new ArrayList<DestinationProfile>();

                    for (PoiType poiType : getPoisInfoResponse.getPOITypes()) {
                        if (poiType.getCode() == 60001) {
                            for (Poi poi : poiType.getPois()) {
                                DestinationProfile destinationProfile = new DestinationProfile();
                                destinationProfile.setDestination_id(String.valueOf(poi.getId()));
                                destinationProfile.setName(poi.getName());
                                destinationProfile.setAddress(poi.getAddress());
                                destinationProfile.setLat(poi.getLat());
                                destinationProfile.setLog(poi.getLng());
                                destinationProfile.setIsCarPool(false);
                                destinationProfile.setCAAStore(true);
                                community_destinations.add(destinationProfile);
                            }
                        }
                    }

                    CurrentFavouriteLists.getInstance().setCommunityFavourites(community_destinations);
                    CurrentFavouriteLists.getInstance().addCachedDataToCommunityFavourites(getApplicationContext());
                }

                // The user's own destinations replace the saved list after whichever community
                // branch ran, and are then merged with cached data. None of this runs if any
                // earlier step threw.
                CurrentFavouriteLists.getInstance().setFavouriteDestinations(getDestinationProfilesResponse.getUser_destinations());
                CurrentFavouriteLists.getInstance().addCachedDataToFavouriteDestinations(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
