/*
 * Runs ServerDelegate, Utilities and OffRouteManager against a StubServer that serves
 * stubs/server-data.json on a free loopback port, one server for the whole class. Before each
 * test, _Url is pointed at that server and the current location is reset to the origin, so a test
 * that moves the user or changes URLs affects only itself. Most calls block and return parsed
 * replies. The re-route and the Volley route search deliver on other threads, and await drives the
 * main looper until their value lands. Several calls also fill caches such as
 * CurrentServerResponses, which the tests read back.
 */
package com.ixbenix.ta.android.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.ixbenix.stubserver.StubServer;
import com.ixbenix.ta.android.ServerScreensTest;
import com.ixbenix.ta.android.TAConfigurations;
import com.ixbenix.ta.android.cache.CurrentAlerts;
import com.ixbenix.ta.android.cache.CurrentLocation;
import com.ixbenix.ta.android.cache.CurrentRoute;
import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.json.AddRouteProfileResponse;
import com.ixbenix.ta.android.json.BroadcastSubscription;
import com.ixbenix.ta.android.json.DestinationProfile;
import com.ixbenix.ta.android.json.FindAltRoutesResponse;
import com.ixbenix.ta.android.json.Incidents;
import com.ixbenix.ta.android.json.NextBus;
import com.ixbenix.ta.android.json.NotificationData;
import com.ixbenix.ta.android.json.Point;
import com.ixbenix.ta.android.json.Polylines;
import com.ixbenix.ta.android.json.RealTimeBus;
import com.ixbenix.ta.android.json.ResponseReRoute;
import com.ixbenix.ta.android.json.ResponseRouteSelection;
import com.ixbenix.ta.android.json.RouteProfile;
import com.ixbenix.ta.android.json.Routes;
import com.ixbenix.ta.android.json.TrafficResponse;
import com.ixbenix.ta.android.json.WayPoints;
import com.ixbenix.ta.android.managers.OffRouteManager;
import com.ixbenix.ta.android.setup.TAContext;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The server's jobs through ServerDelegate and the managers, against the stand-in server of stubs/
 * on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerDelegateTest {

	// Rogers Place to West Edmonton Mall, in the stand-in's data file.
	private static final double O_LAT = 53.5469, O_LOG = -113.4979, D_LAT = 53.5225, D_LOG = -113.6242;

	/**
	 * Shared by every test and started only once, so data a test saves stays on the server; tests
	 * are kept apart by their own users, not by a fresh server.
	 */
	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 leaves the choice of port to the system, and getPort reports the one chosen.
		server = new StubServer(0, Paths.get("stubs/server-data.json"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		// MyApplication has given each test's installation an id of its own: a user of its own on the server.
		TAConfigurations.setString("_Url", "http://127.0.0.1:" + server.getPort() + "/");
		// Every test starts at the route's origin; tests that need the user elsewhere move them
		// after this.
		CurrentLocation.getInstance().setCurrentLocation(location(O_LAT, O_LOG));
	}

	private static Location location(double lat, double lon) {
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(lon);
		return location;
	}

	/**
	 * The request id is the hashed device id and the route time joined by '|'. With both callbacks
	 * null, the call answers synchronously with the parsed selection; the Volley test shows that
	 * passing callbacks makes it return null instead.
	 */
	private static ResponseRouteSelection findRoute(ArrayList<WayPoints> wayPoints) throws Exception {
		return ServerDelegate.getRouteSelection(TAContext.getHashedDeviceID() + "|" + TAContext.getRouteTime(),
				CurrentLocation.getInstance().getCurrentLocation(), "", "West Edmonton Mall", O_LAT, O_LOG, D_LAT, D_LOG,
				false, false, wayPoints, true, null, null);
	}

	private static Point last(Routes route) {
		// The last sorted point is the route's end, which the tests check against the destination.
		ArrayList<Point> points = route.getSortedPoints();
		return points.get(points.size() - 1);
	}

	/** A two-point polyline's colour and ends, in either direction. */
	private static String ends(Polylines part) {
		String a = part.getPoints()[0].getLat() + "," + part.getPoints()[0].getLog();
		String b = part.getPoints()[1].getLat() + "," + part.getPoints()[1].getLog();
		return part.getDisplay() + (a.compareTo(b) < 0 ? a + b : b + a);
	}

	@Test
	public void findsARouteThroughAWayPointAndActivatesIt() throws Exception {
		// Gson fills WayPoints from the lat and log fields, spelled log as in Point.getLog.
		WayPoints southgate = new Gson().fromJson("{\"lat\":53.4855,\"log\":-113.5136}", WayPoints.class);
		ArrayList<WayPoints> wayPoints = new ArrayList<>();
		wayPoints.add(southgate);
		// The route with no way point, kept for comparing lengths.
		Routes direct = findRoute(null).getRoutes().get(0);
		ResponseRouteSelection selection = findRoute(wayPoints);
		assertEquals("", selection.getErrorCode());
		Routes route = selection.getRoutes().get(0);
		assertEquals(D_LAT, last(route).getLat(), 1e-9);
		// Southgate lies south of both ends, so passing it must make the route longer than the
		// direct one.
		assertTrue(route.getLengthKM() > direct.getLengthKM());
		assertTrue(route.getTravelTimeMins() >= route.getTravelTimeMinsNoTraffic());
		double legs = 0;
		for (double km : route.getLegsLengthsKM())
			legs += km;
		// The legs must add up to the whole length within 50 m.
		assertEquals(route.getLengthKM(), legs, 0.05);
		assertTrue(route.getLegsInstructions().get(route.getLegsInstructions().size() - 1).startsWith("Arrive "));

		// Activating saves the route as a profile; the server then reports on it while it is active.
		AddRouteProfileResponse profile = ServerDelegate.addProfile("West Edmonton Mall", route, true, true);
		// Throws NumberFormatException, failing the test, unless the id is a whole number.
		Long.parseLong(profile.getProfile_Id());
		assertEquals(route.getSortedPoints().size(), profile.getSortedPoints().length);
		// Asked with the profile id, the traffic reply is about the saved route: it gives the same
		// travel time and only segments of the route's polylines.
		TrafficResponse onRoute = ServerDelegate.getTraffic(O_LAT, O_LOG, true, profile.getProfile_Id(), 0);
		assertEquals(route.getTravelTimeMins(), onRoute.getTravelTimeMins());
		ArrayList<String> routeParts = new ArrayList<>();
		for (Polylines part : route.getPolylines())
			routeParts.add(ends(part));
		assertFalse(onRoute.getPolylines().isEmpty());
		// Segments are compared by ends(), so one the server sends reversed still counts as the
		// route's.
		for (Polylines part : onRoute.getPolylines())
			assertTrue(routeParts.contains(ends(part)));
	}

	@Test
	public void savesAndDeletesARouteProfileAndItsDestination() throws Exception {
		Routes route = findRoute(null).getRoutes().get(0);
		String profileId = ServerDelegate.addProfile("West Edmonton Mall", route, true, true).getProfile_Id();

		// Each test has its own user, so the profile saved above is the only one.
		ArrayList<RouteProfile> profiles = ServerDelegate.getRouteProfiles(1);
		assertEquals(1, profiles.size());
		assertEquals(profileId, profiles.get(0).getProfile_id());
		// Saving the profile also saved its destination, at the route's end point.
		ArrayList<DestinationProfile> destinations = ServerDelegate.getDestinationProfiles(1).getUser_destinations();
		assertEquals(1, destinations.size());
		assertEquals(D_LAT, destinations.get(0).getLat(), 1e-9);

		// The route and its destination are deleted by separate calls, and both lists must end up
		// empty.
		ServerDelegate.deleteRoute(profileId);
		ServerDelegate.deleteDestination(destinations.get(0).getDestination_id());
		assertTrue(ServerDelegate.getRouteProfiles(1).isEmpty());
		assertTrue(ServerDelegate.getDestinationProfiles(1).getUser_destinations().isEmpty());
	}

	@Test
	public void trafficNearAPointAndIncidents() throws Exception {
		// false with an empty profile id asks for traffic around the point alone.
		TrafficResponse traffic = ServerDelegate.getTraffic(53.4840, -113.5600, false, "", 0);
		assertFalse(traffic.getPolylines().isEmpty());
		for (Polylines polyline : traffic.getPolylines())
			assertTrue(polyline.getDisplay().startsWith("0x"));
		// The collision on Whitemud Drive is near; the stalled vehicle on Yellowhead Trail is not.
		assertEquals(1, traffic.getAlerts().getAlert_list().length);
		assertEquals("Whitemud Drive", traffic.getAlerts().getAlert_list()[0].getCurrentStreet());
		assertEquals(-3, traffic.getTravelTimeMins());
		// An alert played since the last request goes with the next one, which then leaves it out.
		CurrentAlerts.getInstance().addPlayedAlert(traffic.getAlerts().getAlert_list()[0].getIdentifier());
		assertEquals(0, ServerDelegate.getTraffic(53.4840, -113.5600, false, "", 0).getAlerts().getAlert_list().length);
		// The played id was sent only with the previous request, so this one reports the collision
		// again.
		assertEquals(1, ServerDelegate.getTraffic(53.4840, -113.5600, false, "", 0).getAlerts().getAlert_list().length);

		ArrayList<Incidents> incidents = ServerDelegate.getIncidentsResponse().getIncidents();
		// getIncidentsResponse also stores the sidewalk data it receives in
		// CurrentServerResponses, which is read back below.
		assertEquals(3, incidents.size());
		assertEquals("collision_ahead.mp3", incidents.get(0).getMp3()[0].getMp3());
		assertEquals(1, CurrentServerResponses.getInstance().getSideWalkInfos().size());
	}

	@Test
	public void offRouteManagerReroutesFromWhereTheUserIs() throws Exception {
		Routes route = findRoute(null).getRoutes().get(0);
		// The route is saved and made active with its destination set, so OffRouteManager has a
		// route to leave and an end to head for.
		String profileId = ServerDelegate.addProfile("West Edmonton Mall", route, true, true).getProfile_Id();
		CurrentRoute.getInstance().setActiveRouteID(profileId);
		CurrentRoute.getInstance().setDestinationPoint(new LatLng(D_LAT, D_LOG));
		// The user is moved to Southgate, and the re-route must start from here.
		CurrentLocation.getInstance().setCurrentLocation(location(53.4855, -113.5136));

		// Set by the listener from whichever thread finishes the re-route; await polls it.
		AtomicReference<ResponseReRoute> result = new AtomicReference<>();
		// The maps of earlier tests left their listeners on it: theirs would start the re-route
		// again (and clear this one) as ours is checked.
		ServerScreensTest.forget(OffRouteManager.class);
		OffRouteManager.getInstance().addListener(result::set);
		OffRouteManager.getInstance().start();
		ResponseReRoute reroute = await(result);
		assertEquals("", reroute.getErrorMessage());
		ArrayList<Point> points = reroute.getRoute().getPolyline().getPoints();
		assertEquals(53.4855, points.get(0).getLat(), 1e-9);
		assertEquals(D_LOG, points.get(points.size() - 1).getLog(), 1e-9);
		// The same response is also kept in CurrentServerResponses.
		assertEquals(reroute, CurrentServerResponses.getInstance().getReRouteSelection());

		// The alternatives from here: the best way, and one that takes none of its roads.
		FindAltRoutesResponse alternatives = ServerDelegate.getAltRouteFinderResponseFromServer(
				CurrentLocation.getInstance().getCurrentLocation(), 0, 0, profileId);
		assertEquals(1, alternatives.getStatusCode());
		assertEquals(2, alternatives.getRoutes().length);
		assertTrue(alternatives.getRoutes()[0].getTravelTimeMins() <= alternatives.getRoutes()[1].getTravelTimeMins());
	}

	@Test
	public void busesTheirStopsAndNextArrivals() throws Exception {
		CurrentLocation.getInstance().setCurrentLocation(location(53.5232, -113.5263));
		ArrayList<RealTimeBus> buses = ServerDelegate.getRealTimeBusesInfo();
		assertEquals(3, buses.size());
		// The bus call also caches the routes of those buses: two routes among three buses.
		assertEquals(2, CurrentServerResponses.getInstance().getBusRoutes().size());
		ServerDelegate.getBusStopsInfo("8");
		// The fetched stops are read from the cache, keyed by route number, and each stop's
		// direction is keyed by stop id.
		assertEquals(4, CurrentServerResponses.getInstance().getBusStops("8").size());
		assertEquals("Eastbound", CurrentServerResponses.getInstance().getBusStopDirection("2003"));
		ArrayList<NextBus> arrivals = ServerDelegate.getNextBus("2003");
		assertEquals(2, arrivals.size());
		assertTrue(arrivals.get(0).getMinutes() <= arrivals.get(1).getMinutes());
	}

	@Test
	public void utilitiesPlaceAndTransitLookupsAreAnsweredByTheServer() {
		// The maps lookups use a base URL of their own, so it is pointed at the same server's
		// /maps/api/ as well.
		TAConfigurations.setString("MapsApiUrl", "http://127.0.0.1:" + server.getPort() + "/maps/api/");
		assertEquals(new LatLng(53.5225, -113.6242), Utilities.getLatLongFromGeocode("West Edmonton Mall"));
		assertEquals("10220 104 Ave NW, Edmonton", Utilities.getAddressFromLatLong(new LatLng(53.5466, -113.4975)));
		Routes transit = Utilities.getTransitDirectionsDecoded(new LatLng(53.5200, -113.5250), new LatLng(53.5440, -113.4900)).getRoutes().get(0);
		assertEquals(3, transit.getPolylines().size());
		assertEquals("Walk to University Transit Centre", transit.getLegsInstructions().get(0));
		assertEquals(53.5215, transit.getPolylines().get(1).getPoints()[0].getLat(), 1e-5);
		assertTrue(transit.getTravelTimeMins() > 0);
	}

	@Test
	public void theTav6RouteSearchAnswersThroughVolley() throws Exception {
		AtomicReference<String> reply = new AtomicReference<>();
		// With both callbacks given, getRouteSelection returns null at once and delivers the raw
		// JSON through the first callback; the second fails the test on any error.
		assertNull(ServerDelegate.getRouteSelection("volley|1", null, "", "", O_LAT, O_LOG, D_LAT, D_LOG, false, false,
				null, true, reply::set, error -> fail(error.toString())));
		// await runs the main looper, where the Volley reply is delivered, and Gson then parses
		// the string.
		ResponseRouteSelection selection = new Gson().fromJson(await(reply), ResponseRouteSelection.class);
		assertEquals("", selection.getErrorCode());
		// A route id is the request id, then '#', then the route's index, so volley|1 gives
		// volley|1#0 for the first route.
		assertEquals("volley|1#0", selection.getRoutes().get(0).getId());
	}

	@Test
	public void registrationChannelsAndNotificationsAreKeptByTheServer() throws Exception {
		// Registering stores the token sent and a subscription id from the server in the app's
		// configurations, where they are read back below.
		ServerDelegate.postRegistration("{\"device_push_notification_info_request\":{\"device_id\":\"" + TAContext.getHashedDeviceID()
				+ "\",\"RegistrationInfo1\":\"gcm-token\",\"protocol\":\"gcm\"}}");
		String token = TAConfigurations.getConfigurations().getString("device_token", null);
		String subscribeId = TAConfigurations.getConfigurations().getString("subscribe_id", null);
		assertEquals("gcm-token", token);
		// Fails unless the subscription id parses as an int.
		Integer.parseInt(subscribeId);

		ServerDelegate.subscribeChannel(2, token, subscribeId);
		ArrayList<BroadcastSubscription> subscribed = ServerDelegate.getSubscribedChannels(token, subscribeId);
		// The channel list call caches two broadcast subscriptions while returning only the one
		// subscribed channel.
		assertEquals(2, CurrentServerResponses.getInstance().getBroadcastSubscriptions().size());
		assertEquals(1, subscribed.size());
		assertEquals(2, subscribed.get(0).getChannelId());
		// Unsubscribing needs the subscription's own id as well as the channel id.
		assertTrue(ServerDelegate.unsubscribeChannel(2, token, subscribeId, String.valueOf(subscribed.get(0).getId())));
		assertTrue(ServerDelegate.getSubscribedChannels(token, subscribeId).isEmpty());

		NotificationData notification = new NotificationData();
		notification.setName("Home#schedule-1");
		notification.setRouteName("Home");
		notification.setStartTime("07:30");
		notification.setActive(true);
		assertTrue(ServerDelegate.createNotificationsRequest(notification));
		// A second create with the same name is refused.
		assertFalse(ServerDelegate.createNotificationsRequest(notification));
		notification.setStartTime("08:00");
		assertTrue(ServerDelegate.updateNotificationRequest(notification));
		assertEquals("08:00", ServerDelegate.readNotificationsResponse().get(0).getStartTime());
		// The update also added a message to the message center, at index 1.
		assertEquals("Monitoring Home at 08:00", ServerDelegate.getMessageCenterResponse().get(1).getMsg());
		ServerDelegate.deleteNotificationRequest(notification);
		assertTrue(ServerDelegate.readNotificationsResponse().isEmpty());
	}

	@Test
	public void withNoServerTheCallsCallersRelyOnReturnNullOrFalse() throws Exception {
		// The POIs and car parks are kept from the last reply, for when the server can't be reached.
		String poiTypes = new Gson().toJson(ServerDelegate.getPoisInfoResponse(RuntimeEnvironment.getApplication(), "ama").getPOITypes());
		assertEquals(2, ServerDelegate.getParkingInfoResponse(RuntimeEnvironment.getApplication()).getCarparks().size());

		// Nothing is expected to listen on loopback port 1, so each request below fails to
		// connect.
		TAConfigurations.setString("_Url", "http://127.0.0.1:1/");
		// The POIs and car parks still come back, equal to the last reply.
		assertEquals(poiTypes, new Gson().toJson(ServerDelegate.getPoisInfoResponse(RuntimeEnvironment.getApplication(), "ama").getPOITypes()));
		assertEquals(2, ServerDelegate.getParkingInfoResponse(RuntimeEnvironment.getApplication()).getCarparks().size());
		// The other calls return null or false instead of throwing.
		assertNull(ServerDelegate.findReRoute(1, new LatLng(D_LAT, D_LOG)));
		assertNull(ServerDelegate.getRegions("AB"));
		assertNull(ServerDelegate.getNextBus("2003"));
		assertNull(ServerDelegate.readNotificationsResponse());
		assertNull(ServerDelegate.getMessageCenterResponse());
		assertNull(ServerDelegate.getPlaceSearchResponse(new LatLng(O_LAT, O_LOG)));
		assertFalse(ServerDelegate.createNotificationsRequest(new NotificationData()));
		assertFalse(ServerDelegate.updateNotificationRequest(new NotificationData()));
		// Only getTraffic lets the IOException out, so it is expected here.
		try {
			ServerDelegate.getTraffic(O_LAT, O_LOG, false, "", 0);
			fail("getTraffic's callers catch what it throws");
		} catch (IOException expected) {
		}
	}

	/** Runs the main looper until a background task or the Volley queue delivers a value. */
	private static <T> T await(AtomicReference<T> value) throws InterruptedException {
		for (int i = 0; i < 200 && value.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(25);
		}
		assertNotNull(value.get());
		return value.get();
	}
}
