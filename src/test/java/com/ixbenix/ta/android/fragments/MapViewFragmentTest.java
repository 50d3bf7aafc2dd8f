/*
 * Runs MainActivity's map and drive-mode pages under Robolectric with native graphics. GPS fixes
 * go through the shadow LocationManager, and the main looper is pumped so that the app's pollers
 * fetch from the server. start() builds the activity and waits until incidents are both fetched
 * and drawn, which every test relies on. Tests toggle layers, render tile overlays to count
 * painted pixels, record audio through a ShadowMediaPlayer provider, and activate a route and then
 * move off it. Started screens are read from the application's shadow as a queue, so started,
 * startedScreens, alertCards and waitForStarted each consume what they see.
 */
package com.ixbenix.ta.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.SupportMapFragment;
import com.androidmapsextensions.TileOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.ixbenix.ta.android.ActivateRouteTask;
import com.ixbenix.ta.android.AlertActivity;
import com.ixbenix.ta.android.EgxParkingActivity;
import com.ixbenix.ta.android.MainActivity;
import com.ixbenix.ta.android.R;
import com.ixbenix.ta.android.ScreenTest;
import com.ixbenix.ta.android.ServerScreensTest;
import com.ixbenix.ta.android.ReroutingAlertActivity;
import com.ixbenix.ta.android.RouteFinderActivity;
import com.ixbenix.ta.android.TAConfigurations;
import com.ixbenix.ta.android.TileProjection;
import com.ixbenix.ta.android.cache.CurrentAlerts;
import com.ixbenix.ta.android.cache.CurrentLocation;
import com.ixbenix.ta.android.cache.CurrentMapObjects;
import com.ixbenix.ta.android.cache.CurrentRoute;
import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.cache.CurrentTravelTimeMins;
import com.ixbenix.ta.android.json.DestinationProfile;
import com.ixbenix.ta.android.json.Point;
import com.ixbenix.ta.android.json.ResponseRouteSelection;
import com.ixbenix.ta.android.json.Routes;
import com.ixbenix.ta.android.json.TrafficResponse;
import com.ixbenix.ta.android.managers.AlertsManager;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.MapUtilities;
import com.ixbenix.ta.android.utilities.ServerDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The map and drive-mode pages as MainActivity joins them, against the stand-in server, with the
 * device's position given as GPS fixes. (MainActivity is never finished or destroyed here: both end
 * the process.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewFragmentTest extends ScreenTest {

	// Downtown, on the stand-in's road network; the Whyte Avenue construction is 3 km away.
	private static final double LAT = 53.5444, LON = -113.4909;

	/**
	 * Set by start(), so pauseTheMap can pause whichever activity a test built; it stays null in a
	 * test that never starts one.
	 */
	private ActivityController<MainActivity> controller;
	private GoogleMap map;

	/** Left resumed, the map's ETA timers (wall-clock threads) would run on into later tests. */
	@After
	public void pauseTheMap() {
		if (controller != null)
			controller.pause();
	}

	@Before
	public void setUp() {
		// Skips the disclaimer and region picker, and stores the parking layer as off; tests that
		// want parking turn it on before start().
		TAConfigurations.setBoolean("EnableDisclaimer", false);
		TAConfigurations.setBoolean("EnableRegionSelection", false);
		TAConfigurations.setBoolean("EnableFeatureIncidents", true);
		TAConfigurations.setBoolean("EnableFeatureParking", true);
		TAConfigurations.setBoolean("LayerParkingToggle", false);
		TAConfigurations.setBoolean("EnableFeaturePanAM", true);
				// A first fix at the downtown point, so a position exists before any test builds
				// the activity.
				fix(LAT, LON);
	}

	/**
	 * Counts every fix made, so each new fix is stamped further ahead than any before it.
	 */
	private static int fixes;

	/** A GPS fix; each a minute after the last, so that none is dropped for coming too soon. */
	private static void fix(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(8);
		fixes++;
		// Both the wall-clock time and the elapsed-realtime stamp move ahead by one minute per
		// fix. The third fix is 180 000 ms, or 1.8e11 ns, ahead of now.
		fix.setTime(System.currentTimeMillis() + fixes * 60000L);
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + fixes * 60000000000L);
		Application app = RuntimeEnvironment.getApplication();
		// simulateLocation hands the fix to the listeners registered with the shadow
		// LocationManager.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** Runs the main looper (and so the pollers), a half second at a time, until done. */
	private static void runUntil(BooleanSupplier done) throws InterruptedException {
		// At most 200 steps of 500 ms of looper time, 100 s simulated, with 20 ms real sleeps so
		// background threads can finish. The final assert fails the test on timeout instead of
		// hanging.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private MainActivity start() throws InterruptedException {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		map = ((SupportMapFragment) MainActivity.mapViewFragment.getChildFragmentManager()
				.findFragmentById(R.id.mapView)).getExtendedMap();
		// Waits for both the fetched incidents and their markers, since the response can exist
		// before the markers are drawn.
		runUntil(() -> CurrentServerResponses.getInstance().getIncidents() != null
				&& !CurrentServerResponses.getInstance().getIncidents().isEmpty()
				&& !CurrentMapObjects.getInstance().getIncidentMarkers().isEmpty());
		return controller.get();
	}

	private long markersOfType(int type) {
		// Hidden markers are not counted, so a layer reads as off whether its markers are removed
		// or only hidden.
		return map.getMarkers().stream().filter(m -> m.getClusterGroup() == type && m.isVisible()).count();
	}

	/** The tile of the given overlay, at zoom 14, that holds the point. */
	private static Bitmap tileAt(TileOverlay overlay, double lat, double lon) {
		TileProjection.DoublePoint point = new TileProjection.DoublePoint(0, 0);
		// Measured from tile (0, 0), the pixel is global, and dividing by 512 gives the tile
		// indices; for example x = 1 300 000 px gives tile 2539.
		new TileProjection(512, 0, 0, 14).latLngToPoint(lat, lon, point);
		Tile tile = overlay.getTile((int) (point.x / 512), (int) (point.y / 512), 14);
		// Tile.data holds encoded image bytes, which are decoded to read the pixels.
		return BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
	}

	private static int paintedPixels(Bitmap tile) {
		int painted = 0;
		// Samples every second pixel in both directions and counts those with a nonzero alpha
		// byte, the top 8 bits of the ARGB int. A 512 × 512 tile yields at most 65 536.
		for (int x = 0; x < tile.getWidth(); x += 2)
			for (int y = 0; y < tile.getHeight(); y += 2)
				painted += tile.getPixel(x, y) >>> 24 != 0 ? 1 : 0;
		return painted;
	}

	@Test
	public void trafficAroundThePositionIsDrawnOnTheMap() throws Exception {
		start();
		runUntil(() -> CurrentServerResponses.getInstance().getTrafficPolylines() != null
				&& !CurrentServerResponses.getInstance().getTrafficPolylines().isEmpty());
		// The route-traffic overlay (z 1) paints the server's segments: downtown's tile has them,
		// a tile in the country north of the city has none.
		TileOverlay traffic = map.getTileOverlays().stream().filter(o -> o.getZIndex() == 1).findFirst().get();
		// Clearing the cache makes getTile draw from the polylines now held, not return a tile
		// made before they arrived.
		traffic.clearTileCache();
		assertTrue(paintedPixels(tileAt(traffic, LAT, LON)) > 100);
		assertEquals(0, paintedPixels(tileAt(traffic, 54.2, LON)));
		// Some marker must sit exactly at the coordinates of the fix given in setUp.
		assertTrue(map.getMarkers().stream().anyMatch(m -> m.getPosition().equals(new LatLng(LAT, LON))));
	}

	@Test
	public void switchingLayersPutsTheirMarkersOnAndTakesThemOff() throws Exception {
		MainActivity main = start();
		assertTrue(markersOfType(MapUtilities.MARKER_TYPE_INCIDENT) > 0);

		View incidentsToggle = main.findViewById(R.id.btn_incidents_toggle);
		assertTrue(incidentsToggle.isSelected());
		incidentsToggle.performClick();
		// Switching incidents off removes their markers at once, with no looper run, and stores
		// LayerIncidentsToggle as false.
		assertEquals(0, markersOfType(MapUtilities.MARKER_TYPE_INCIDENT));
		assertFalse(TAConfigurations.getConfigurations().getBoolean("LayerIncidentsToggle", true));
		incidentsToggle.performClick();
		// Switching back on redraws only as the looper runs, hence runUntil.
		runUntil(() -> markersOfType(MapUtilities.MARKER_TYPE_INCIDENT) > 0);

		View parkingToggle = main.findViewById(R.id.btn_parking_toggle);
		// Reads "OFF" because setUp stored LayerParkingToggle as false.
		assertEquals("OFF", ((TextView) parkingToggle).getText().toString());
		parkingToggle.performClick();
		runUntil(() -> markersOfType(MapUtilities.MARKER_TYPE_PARKING) > 0);
		assertEquals("ON", ((TextView) parkingToggle).getText().toString());
		parkingToggle.performClick();
		// A single idle is enough for the parking markers to be taken off.
		ShadowLooper.idleMainLooper();
		assertEquals(0, markersOfType(MapUtilities.MARKER_TYPE_PARKING));
	}

	@Test
	public void theParkingLayerOnAtTheStartShowsItsCarParksOnTheMapAndInTheDrawersList() throws Exception {
		// The parking layer is stored as on, with the EGX parking feature, before start(), so car
		// parks are fetched and drawn from the first poll.
		TAConfigurations.setBoolean("LayerParkingToggle", true);
		TAConfigurations.setBoolean("EnableFeatureEgxParking", true);
		CurrentServerResponses.getInstance().setEgxParkings(new java.util.ArrayList<>()); // none fetched yet, as in a new process
		MainActivity main = start();
		assertEquals("ON", ((TextView) main.findViewById(R.id.btn_parking_toggle)).getText().toString());
		runUntil(() -> markersOfType(MapUtilities.MARKER_TYPE_PARKING) > 0);

		ListView drawer = main.findViewById(R.id.left_drawer);
		int parkingLots = 0;
		// Finds the drawer position of the PARKING_LOTS entry by its string.
		while (!main.getString(R.string.PARKING_LOTS).equals(drawer.getAdapter().getItem(parkingLots)))
			parkingLots++;
		drawer.performItemClick(null, parkingLots, parkingLots);
		// Built by hand from the intent the drawer click started, then its list must have rows.
		EgxParkingActivity list = Robolectric.buildActivity(EgxParkingActivity.class, waitForStarted(EgxParkingActivity.class)).setup().get();
		assertTrue(((ListView) list.findViewById(R.id.parking_list_view)).getCount() > 0);
	}

	@Test
	public void onTheFirstStartTransitListsTheServersRoutesAndAPickedRouteShowsItsStopsAndBuses() throws Exception {
		TAConfigurations.setBoolean("EnableFeatureDriveTransitToggleInMap", true);
		TAConfigurations.setBoolean("EnableFeatureRealTimeBusses", true);
		TAConfigurations.setBoolean("EnableFeatureBusStops", true);
		CurrentServerResponses.getInstance().setBusRoutes(new java.util.ArrayList<>()); // none fetched yet, as in a new process
		// The spinner picks as a device's does, once laid out (Robolectric's own pick calls the
		// listener at once, and again at the layout).
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			MainActivity main = start();
			main.findViewById(R.id.tb_transit).performClick();
			Spinner routes = main.findViewById(R.id.bus_routes_spinner);
			// The routes come with the first buses; the first is picked and its four stops drawn.
			runUntil(() -> routes.getCount() == 2 && markersOfType(MapUtilities.MARKER_TYPE_BUS_STOPS) == 4);
			// Position 1 of the two-item spinner holds this route's name.
			assertEquals("4-Lewis Farms", routes.getItemAtPosition(1));

			// Picking that route must redraw: three stops, and exactly one real-time bus whose
			// data is "4503".
			routes.setSelection(1);
			runUntil(() -> markersOfType(MapUtilities.MARKER_TYPE_BUS_STOPS) == 3
					&& map.getMarkers().stream().filter(m -> m.getClusterGroup() == MapUtilities.MARKER_TYPE_REAL_TIME_BUS)
							.map(Marker::getData).collect(java.util.stream.Collectors.toList()).equals(java.util.List.of("4503")));
		} finally {
			// Cleared in finally, so the property does not carry into later tests in the same JVM.
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	@Test
	public void aFixInASchoolZoneOnASchoolDayPlaysItsAlertUnlessOutsideOrTurnedOff() throws Exception {
		// Turns school-zone alerts on and forgets the alerts manager, so nothing counts as already
		// played.
		TAConfigurations.setBoolean("EnableFeatureSchoolZoneAlerts", true);
		ServerScreensTest.forget(AlertsManager.class);
		java.util.List<Object> played = new java.util.concurrent.CopyOnWriteArrayList<>();
		// Records every media source opened; each gets a 500 ms duration and no preparation delay.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0);
		});
		// The device's clock shows the coming Wednesday at noon (the zone's days are Monday to
		// Friday, its hours 7:30 to 16:30).
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		// Finds the next Wednesday 12:xx UTC (a week later if that has passed) and uses its
		// distance from now as the default zone's offset, so local time reads that noon. The
		// current minutes stay, so it reads between 12:00 and 13:00. The offset of up to about
		// eight days fits the int, which holds about 24.8 days of milliseconds.
		java.util.Calendar noon = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
		noon.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.WEDNESDAY);
		noon.set(java.util.Calendar.HOUR_OF_DAY, 12);
		if (noon.getTimeInMillis() < System.currentTimeMillis())
			noon.add(java.util.Calendar.DATE, 7);
		java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((int) (noon.getTimeInMillis() - System.currentTimeMillis()), "school day"));
		try {
			start();
			runUntil(() -> !CurrentMapObjects.getInstance().getSchoolZoneAlerts().isEmpty());
			// Drains the cards started so far, so the later check sees only cards started after
			// these fixes.
			alertCards();

			// In the zone (on 87 Avenue) with the Settings tick off, then out of it: nothing plays.
			TAConfigurations.setBoolean("EnableSchoolZoneAlerts", false);
			// In the zone with the setting off, then back on but with the fix moved east out of
			// the zone: nothing may play.
			fix(53.5231, -113.5590);
			ShadowLooper.idleMainLooper();
			TAConfigurations.setBoolean("EnableSchoolZoneAlerts", true);
			fix(53.5231, -113.5300);
			// Five seconds of looper time in 500 ms steps, with short sleeps, gives any alert time
			// to arrive.
			for (int i = 0; i < 10; i++) {
				ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
				Thread.sleep(50);
			}
			assertTrue(played.toString(), played.isEmpty());
			assertFalse(alertCards().contains("School zone"));

			// Back in the zone with the setting on: the card, the clip written to the files
			// directory and a playback must all appear.
			fix(53.5231, -113.5590);
			File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "school_zone_ahead.mp3");
			java.util.List<String> cards = new java.util.ArrayList<>();
			runUntil(() -> {
				// started drains the queue, so cards are collected across runUntil steps instead
				// of checked one step at a time.
				cards.addAll(alertCards());
				return cards.contains("School zone") && clip.length() > 0 && !played.isEmpty();
			});
		} finally {
			// Restores the zone in finally, so the shifted clock does not reach other tests.
			java.util.TimeZone.setDefault(zone);
		}
	}

	@Test
	public void tappingAnIncidentMarkerPlaysItsReport() throws Exception {
		start();
		// The incident whose snippet names collision_ahead.mp3.
		Marker collision = map.getMarkers().stream()
				.filter(m -> m.getClusterGroup() == MapUtilities.MARKER_TYPE_INCIDENT && m.getSnippet().contains("collision_ahead.mp3"))
				.findFirst().get();
		java.util.List<Object> played = new java.util.concurrent.CopyOnWriteArrayList<>();
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0);
		});
		map.performMarkerClick(collision);
		File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "collision_ahead.mp3");
		// The tap must leave a non-empty clip in the files directory and open at least one media
		// source.
		runUntil(() -> clip.length() > 0 && !played.isEmpty());
	}

	@Test
	public void aLongPressOffersRoutesToAndFromThePoint() throws Exception {
		MainActivity main = start();
		LatLng point = new LatLng(53.5225, -113.6242);
		// A long click opens the magnified map at the point.
		map.performMapLongClick(point);
		ShadowLooper.idleMainLooper();
		View magnified = main.findViewById(R.id.mapMagnifiedLayout);
		assertEquals(View.VISIBLE, magnified.getVisibility());

		// The bar under the magnified map: to here (left third), from here (middle), nearby (right).
		View toFromNearby = main.findViewById(R.id.iv_to_from_nearby);
		// Width/6 is the middle of the left third: on a 600 px bar, x = 100. Width/2 below is the
		// middle of the middle third.
		tap(toFromNearby, toFromNearby.getWidth() / 6f);
		Intent to = waitForStarted(RouteFinderActivity.class);
		DestinationProfile destination = (DestinationProfile) to.getSerializableExtra("DestinationProfile");
		assertEquals(point.latitude, destination.getLat(), 1e-6);

		map.performMapLongClick(point);
		ShadowLooper.idleMainLooper();
		tap(toFromNearby, toFromNearby.getWidth() / 2f);
		Intent from = waitForStarted(RouteFinderActivity.class);
		DestinationProfile start = (DestinationProfile) from.getSerializableExtra("StartProfile");
		// Its routes, found before the route finder listens, are listed as it opens.
		runUntil(() -> CurrentServerResponses.getInstance().getRouteSelections() != null
				&& start.getAddress().equals(CurrentServerResponses.getInstance().getRouteSelections().getMatchedOriginAddress()));
		routesFound(from);
	}

	private static void tap(View view, float x) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same instant and spot make a tap at x, 5 px from the top. Both go
		// through dispatchTouchEvent, so the view's own touch handling decides which third was
		// hit.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
	}

	/** Finds a route from the position to West Edmonton Mall and starts it, as the route finder does. */
	private static void activateRoute(MainActivity main) throws Exception {
		// The route key is the hashed device id and route time joined by '|'. The server is asked
		// for routes from the downtown point to the destination's coordinates, and the first route
		// is activated.
		ResponseRouteSelection selection = ServerDelegate.getRouteSelection(TAContext.getHashedDeviceID() + "|" + TAContext.getRouteTime(),
				CurrentLocation.getInstance().getCurrentLocation(), "", "West Edmonton Mall", LAT, LON, 53.5225, -113.6242,
				false, false, null, true, null, null);
		new ActivateRouteTask(main, "", "West Edmonton Mall", selection.getRoutes().get(0), false,
				new LatLng(LAT, LON), new LatLng(53.5225, -113.6242)).execute();
		// An active route and a positive travel time show that activation has finished.
		runUntil(() -> CurrentRoute.getInstance().isRouteActive() && CurrentTravelTimeMins.getInstance().getTravelTimeMins() > 0);
	}

	@Test
	public void driveModeShowsTheRoutesTimeAndTheLastAlert() throws Exception {
		ServerScreensTest.forget(CurrentAlerts.class); // no alert played yet
		MainActivity main = start();
		activateRoute(main);
		runUntil(() -> CurrentAlerts.getInstance().getLastPlayedAlert() != null);
		// A bare ACTION_DOWN at (5, 5) is enough to switch the pager to page 1, the drive-mode
		// page.
		main.findViewById(R.id.btn_drive_mode).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

		// Each tick (one at every resume) shows the next of the route's figures in turn: traffic
		// ahead, the time remaining, the arrival time.
		View driveMode = MainActivity.driveModeFragment.getView();
		TextView etaType = driveMode.findViewById(R.id.txt_route_eta_type);
		TextView eta = driveMode.findViewById(R.id.txt_route_eta);
		// At most four pause/resume ticks; since each resume shows the next of three figures,
		// TIME_REMAINING comes up within one cycle.
		for (int i = 0; i < 4 && !etaType.getText().toString().equals(main.getString(R.string.TIME_REMAINING)); i++) {
			controller.pause().resume();
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(main.getString(R.string.TIME_REMAINING), etaType.getText().toString());
		assertEquals("West Edmonton Mall", ((TextView) driveMode.findViewById(R.id.txt_route_name)).getText().toString());
		assertEquals(View.VISIBLE, eta.getVisibility());
		// The shown text must match CurrentTravelTimeMins' remaining-time string exactly.
		assertEquals(CurrentTravelTimeMins.getInstance().getRemainingTime(), eta.getText().toString());

		// The last alert (the construction near by) is shown again on its card.
		View playLastAlert = driveMode.findViewById(R.id.btn_play_last_alert);
		assertTrue(playLastAlert.isEnabled());
		// Drains the queue, so only starts caused by the click below are read.
		startedScreens();
		playLastAlert.performClick();
		Intent card = waitForStarted(AlertActivity.class);
		assertEquals("Construction", ((TrafficResponse.Alert) card.getSerializableExtra("alert")).getAlert_title());
	}

	@Test
	public void leavingTheRouteBringsTheReroutePrompt() throws Exception {
		TAConfigurations.setBoolean("EnableFeatureOffRouteDetector", true);
		// With a delay of 0, leaving the route prompts at once.
		TAConfigurations.getConfigurations().edit().putLong("OffRouteTimeDelay", 0).commit();
		MainActivity main = start();
		activateRoute(main);
		startedScreens();
		// A fix back at the route's start must not bring the prompt.
		fix(LAT, LON);
		ShadowLooper.idleMainLooper();
		assertFalse(startedScreens().contains(ReroutingAlertActivity.class.getName()));

		// A point well away from the route, which must start the reroute prompt.
		fix(53.60, -113.40);
		waitForStarted(ReroutingAlertActivity.class);
	}

	@Test
	public void offTheRoadsTheTimeIsUnknownAndAnAlternativeFromThePositionIsOffered() throws Exception {
		TAConfigurations.setBoolean("EnableFeatureAlternateRoute", true);
		MainActivity main = start();
		activateRoute(main);
		fix(53.60, -113.40);
		// A fix off the roads makes the travel time -1, meaning unknown.
		runUntil(() -> CurrentTravelTimeMins.getInstance().getTravelTimeMins() == -1);
		// Pausing and resuming makes the activity act on the unknown time and offer the
		// alternative.
		controller.pause().resume();
		Routes alternative = (Routes) waitForStarted(ReroutingAlertActivity.class).getSerializableExtra("Route");
		Point from = alternative.getPolylines().get(0).getPoints()[0];
		Point[] last = alternative.getPolylines().get(alternative.getPolylines().size() - 1).getPoints();
		// The alternative starts exactly at the off-road fix and ends at the destination's
		// longitude, so it is routed from the position.
		assertEquals(53.60, from.getLat(), 1e-9);
		assertEquals(-113.40, from.getLog(), 1e-9);
		assertEquals(-113.6242, last[last.length - 1].getLog(), 1e-9);
	}

	/** The screens started since the last look. */
	private static java.util.List<Intent> started() {
		java.util.List<Intent> screens = new java.util.ArrayList<>();
		Intent next;
		// getNextStartedActivity removes each intent it returns; reading until null empties the
		// queue, so the next call sees only later starts.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			screens.add(next);
		}
		return screens;
	}

	/** The classes of the screens started since the last look. */
	private static java.util.List<String> startedScreens() {
		java.util.List<String> screens = new java.util.ArrayList<>();
		for (Intent next : started()) {
			screens.add(next.getComponent().getClassName());
		}
		return screens;
	}

	/** The titles of the alert cards started since the last look. */
	private static java.util.List<String> alertCards() {
		java.util.List<String> titles = new java.util.ArrayList<>();
		for (Intent next : started()) {
			if (next.getComponent().getClassName().equals(AlertActivity.class.getName()))
				titles.add(((TrafficResponse.Alert) next.getSerializableExtra("alert")).getAlert_title());
		}
		return titles;
	}

	/** The next screen of the given class that the app starts (others started meanwhile are passed over). */
	private static Intent waitForStarted(Class<?> screen) throws InterruptedException {
		Intent[] started = new Intent[1];
		runUntil(() -> {
			for (Intent next : started()) {
				// Keeps the last match in each batch; intents that do not match are drained and
				// lost.
				if (next.getComponent().getClassName().equals(screen.getName())) {
					started[0] = next;
				}
			}
			return started[0] != null;
		});
		return started[0];
	}
}
