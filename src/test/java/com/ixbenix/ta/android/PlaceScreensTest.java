/*
 * Drives the app's place screens (a venue, a car-pool lot, a store and a car park) and checks that
 * each one's route buttons open the route finder at the right destination. `opening` looks a POI
 * up by type code and name in the server's POIs-info reply and builds its detail screen from that
 * POI as JSON. `routesTo` checks that the intent the screen started targets RouteFinderActivity
 * with the expected coordinates, then passes it to the inherited `routesFound`. Every test starts
 * from the fixed location set in `beAtSouthgate`. Several tests read the first route from the
 * shared CurrentServerResponses, so each of those reads follows the search it checks.
 */
package com.ixbenix.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ixbenix.ta.android.cache.CurrentFavouriteLists;
import com.ixbenix.ta.android.cache.CurrentLocation;
import com.ixbenix.ta.android.cache.CurrentRoute;
import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.json.DestinationProfile;
import com.ixbenix.ta.android.json.Poi;
import com.ixbenix.ta.android.json.PoiType;
import com.ixbenix.ta.android.json.Routes;
import com.ixbenix.ta.android.utilities.ServerDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import java.net.HttpURLConnection;
import java.net.URL;

/** A venue, a car-pool lot, a CAA store and a car park opened, and routes found to each. */
@RunWith(RobolectricTestRunner.class)
public class PlaceScreensTest extends ScreenTest {

	/**
	 * Runs before every test, so each route search starts from the same origin in the
	 * CurrentLocation singleton.
	 */
	@Before
	public void beAtSouthgate() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(53.4855);
		here.setLongitude(-113.5136);
		// Location accuracy is in metres, so this is a fix precise to 5 m.
		here.setAccuracy(5);
		CurrentLocation.getInstance().setCurrentLocation(here);
	}

	/** The screen of one of the server's POIs of a type, opened as the saved lists open it. */
	private static <T extends Activity> T opening(Class<T> screen, int poiType, String name) {
		// Walks every POI type in the "ama" reply and every POI inside it. The first POI whose
		// type code and name both match wins, so a duplicate name under the same code opens the
		// earlier one.
		for (PoiType type : ServerDelegate.getPoisInfoResponse(RuntimeEnvironment.getApplication(), "ama").getPOITypes()) {
			for (Poi poi : type.getPois()) {
				if (type.getCode() == poiType && poi.getName().equals(name)) {
					// These extras are what the detail screens receive when a saved list opens
					// them: "Search" set to 1 and the POI serialized by Gson under "PoiJson".
					Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
							.putExtra("Search", 1).putExtra("PoiJson", new Gson().toJson(poi));
					// setup() creates, starts and resumes the activity, so its views are inflated
					// and their clicks work.
					return Robolectric.buildActivity(screen, intent).setup().get();
				}
			}
		}
		// When no type and name match, the test fails with the wanted name as its message instead
		// of getting null back.
		throw new AssertionError(name);
	}

	/** The route finder that the screen opens, with the routes to the destination it gives. */
	private static RouteFinderActivity routesTo(Activity screen, double lat, double lng) throws Exception {
		// Whatever `opened` reports the screen started must be the route finder; otherwise the
		// class-name check fails before any extra is read.
		Intent routeFinder = opened(screen);
		assertEquals(RouteFinderActivity.class.getName(), routeFinder.getComponent().getClassName());
		// The destination arrives as a Serializable DestinationProfile, and its longitude is read
		// through getLog.
		DestinationProfile destination = (DestinationProfile) routeFinder.getSerializableExtra("DestinationProfile");
		// A tolerance of 1e-4 degrees is about 11 metres of latitude, so small rounding in the
		// server's coordinates still passes.
		assertEquals(lat, destination.getLat(), 1e-4);
		assertEquals(lng, destination.getLog(), 1e-4);
		// Returns the route finder, so callers can check its views as well.
		return routesFound(routeFinder);
	}

	/**
	 * The venue's Drive button asks for confirmation in a dialog first. Only its positive button
	 * leads on to the route finder, whose destination is then checked.
	 */
	@Test
	public void aVenueIsDrivenToAtItsParking() throws Exception {
		VenueDetailsActivity venue = opening(VenueDetailsActivity.class, 10001, "Rogers Place");
		venue.findViewById(R.id.btn_drive).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		routesTo(venue, 53.5455, -113.4990);
	}

	@Test
	public void aDriveAndTransitRouteWithMilesShownIsAsLongAsItsLegs() throws Exception {
		// With the prompt off, the Drive and Transit button goes straight to the route finder with
		// no dialog to confirm.
		TAConfigurations.setBoolean("DisplayDriveTransitPrompt", false);
		// Miles are displayed here, yet the sums below use the route's kilometre fields, so those
		// must stay consistent whichever unit is shown.
		TAConfigurations.setBoolean("MetricSystemEnabled", false);
		VenueDetailsActivity venue = opening(VenueDetailsActivity.class, 10001, "Rogers Place");
		venue.findViewById(R.id.btn_drive_transit).performClick();
		routesFound(opened(venue));
		// The route checked is the first route in the reply that CurrentServerResponses holds
		// after this search.
		Routes route = CurrentServerResponses.getInstance().getRouteSelections().getRoutes().get(0);
		// Adds up the leg lengths, which must equal the route's total within 0.05 km. For example,
		// legs of 3.20 and 7.81 give 11.01, which passes against 11.00 but fails against 11.10.
		double legs = 0;
		for (double km : route.getLegsLengthsKM())
			legs += km;
		assertEquals(legs, route.getLengthKM(), 0.05);
	}

	@Test
	public void aTransitSearchAfterADriveAndTransitOneListsOnlyItsOwnRoutes() throws Exception {
		TAConfigurations.setBoolean("DisplayDriveTransitPrompt", false);
		VenueDetailsActivity venue = opening(VenueDetailsActivity.class, 10001, "Rogers Place");
		venue.findViewById(R.id.btn_drive_transit).performClick();
		routesFound(opened(venue));
		// This confirms the first search gave drive-and-transit routes, so the transit type
		// checked at the end can only come from a replaced reply.
		assertEquals(CurrentRoute.TYPE_DRIVE_TRANSIT, CurrentServerResponses.getInstance().getRouteSelections().getRoutes().get(0).getRouteType());

		// The transit search waits while its route finder opens: it lists nothing yet.
		List<Runnable> waiting = new ArrayList<>();
		// From here on, async tasks are queued in `waiting` instead of run, which holds the
		// transit search back until its finder is on screen.
		ShadowPausedAsyncTask.overrideExecutor(waiting::add);
		venue.findViewById(R.id.btn_transit).performClick();
		RouteFinderActivity transit = Robolectric.buildActivity(RouteFinderActivity.class, opened(venue)).setup().get();
		// Idling the main looper runs every pending message. An empty list afterwards shows the
		// earlier drive-and-transit routes were not shown while the search waits.
		shadowOf(Looper.getMainLooper()).idle();
		ListView routes = (ListView) transit.findViewById(R.id.lv_routes);
		assertEquals(0, routes.getCount());
		// Each held task runs on its own thread, and the wait below lasts until their routes reach
		// the list.
		waiting.forEach(task -> new Thread(task).start());
		waitFor(() -> routes.getCount() > 0);
		assertEquals(CurrentRoute.TYPE_TRANSIT, CurrentServerResponses.getInstance().getRouteSelections().getRoutes().get(0).getRouteType());
	}

	@Test
	public void theVenuesListOpensAVenueWithItsMapAndItIsReachedByTransit() throws Exception {
		// Both feature flags are turned on before the list opens, as the Venues menu entry would
		// have them.
		TAConfigurations.setBoolean("EnableFeaturePOI", true);
		TAConfigurations.setBoolean("EnableFeatureVenues", true);
		// Resets the favourite-lists singleton, so lists kept from an earlier test cannot satisfy
		// the wait below.
		ServerScreensTest.forget(CurrentFavouriteLists.class);
		// As the menu's Venues entry opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavouriteListViewActivity.class)
				.putExtra("ListViewType", 4).putExtra("ListViewTitle", "Venues");
		FavouriteListViewActivity venues = Robolectric.buildActivity(FavouriteListViewActivity.class, intent).setup().get();
		ListView list = (ListView) venues.findViewById(R.id.lv_favourites);
		// The adapter is set and filled asynchronously, so the wait must allow for both a missing
		// adapter and an empty one.
		waitFor(() -> list.getAdapter() != null && list.getCount() > 0);
		assertEquals("Rogers Place", list.getItemAtPosition(0).toString());
		// The first community favourite carries the same venue coordinates that the drive test
		// expects.
		assertEquals(53.5455, CurrentFavouriteLists.getInstance().getCommunityFavourites().get(0).getLat(), 1e-4);
		// The list click starts the venue's details. The view and id passed are unused here, and
		// only position 0 matters.
		list.performItemClick(null, 0, 0);
		VenueDetailsActivity venue = Robolectric.buildActivity(VenueDetailsActivity.class, opened(venues)).setup().get();

		// Its web page, at an address that loads; its map, an image of the app's assets.
		venue.findViewById(R.id.btn_venue_details).performClick();
		// The details button passes the web page as the "url" extra, and a real request to that
		// page must answer HTTP 200.
		URL page = new URL(opened(venue).getStringExtra("url"));
		assertEquals(200, ((HttpURLConnection) page.openConnection()).getResponseCode());
		venue.findViewById(R.id.btn_venue_map).performClick();
		String map = opened(venue).getStringExtra("url");
		assertEquals("file:///android_asset/images/rogers_place_map.jpg", map);
		// decodeStream returns null for data it cannot decode, so this proves the asset exists and
		// is an image.
		assertNotNull(BitmapFactory.decodeStream(venue.getAssets().open(map.substring("file:///android_asset/".length()))));

		venue.findViewById(R.id.btn_transit).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the transit dialog sets TransitSelected. If the extra were missing, it would
		// read as false and fail.
		Intent routeFinder = opened(venue);
		assertTrue(routeFinder.getBooleanExtra("TransitSelected", false));
		routesFound(routeFinder);
		assertEquals(CurrentRoute.TYPE_TRANSIT, CurrentServerResponses.getInstance().getRouteSelections().getRoutes().get(0).getRouteType());
	}

	@Test
	public void aCarPoolLotIsDrivenToWithoutTheTransitSwitch() throws Exception {
		CarPoolLotDetailsActivity lot = opening(CarPoolLotDetailsActivity.class, 50001, "Gateway car pool lot");
		lot.findViewById(R.id.btn_drive).performClick();
		RouteFinderActivity finder = routesTo(lot, 53.4550, -113.4900);
		// For a car-pool lot, the route finder hides the drive/transit toggle layout entirely:
		// GONE, not just INVISIBLE.
		assertEquals(View.GONE, finder.findViewById(R.id.toggleLayout).getVisibility());
	}

	@Test
	public void aCaaStoreIsDrivenTo() throws Exception {
		CAAStoreDetailsActivity store = opening(CAAStoreDetailsActivity.class, 60001, "AMA Centre Westmount");
		// Unlike the venue's button, the store's Drive button starts the route finder without a
		// dialog.
		store.findViewById(R.id.btn_drive).performClick();
		routesTo(store, 53.5600, -113.5300);
	}

	@Test
	public void aCarParkPickedFromTheListIsDrivenTo() throws Exception {
		// Loads the parking reply before the screen is built, so its list has rows to pick from.
		ServerDelegate.getParkingInfoResponse(RuntimeEnvironment.getApplication());
		EgxParkingActivity parkings = Robolectric.buildActivity(EgxParkingActivity.class).setup().get();
		ListView list = (ListView) parkings.findViewById(R.id.parking_list_view);
		// Picks the first car park in the list, whose details screen is then built from the intent
		// the list started.
		list.performItemClick(null, 0, 0);
		ParkingProfile parking = Robolectric.buildActivity(ParkingProfile.class, opened(parkings)).setup().get();
		parking.findViewById(R.id.btn_drive).performClick();
		routesTo(parking, 53.5405, -113.4990);
	}
}
