/*
 * Gives the screen tests their shared set-up. One recording server runs per test class, on a port
 * the system picks. Before each test the app's configuration URLs are pointed at that server and a
 * fixed GPS fix is set. After each test any route is deactivated. It also provides the polling
 * helper waitFor, which pumps the main looper until a condition holds; the other helpers and every
 * subclass use it to wait for work done on background threads.
 */
package com.ixbenix.ta.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.ixbenix.stubserver.StubServer;
import com.ixbenix.ta.android.cache.CurrentLocation;
import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.managers.RouteManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

/**
 * What the screen tests share: the stand-in server on a free port, the app's settings pointed at
 * it (its server, maps web service and camera image store), and an accurate fix at Rogers Place.
 */
public abstract class ScreenTest {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which getPort reports. The server's responses
		// come from the JSON file, read relative to the working directory.
		server = new StubServer(0, Paths.get("stubs/server-data.json"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAtTheServerFromRogersPlace() {
		// All three settings share this base URL, so the app's requests to them all reach the
		// recording server.
		String url = "http://127.0.0.1:" + server.getPort() + "/";
		TAConfigurations.setString("_Url", url);
		TAConfigurations.setString("MapsApiUrl", url + "maps/api/");
		TAConfigurations.setString("AMACameraImageURL", url + "cameras/");
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is turned on in the shadow so that code checking for it finds it
		// enabled.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(53.5469);
		here.setLongitude(-113.4979);
		// Location accuracy is in metres, so 5 marks the fix as a precise one.
		here.setAccuracy(5);
		CurrentLocation.getInstance().setCurrentLocation(here);
	}

	/** The routes a test found and started stay in the app's state otherwise, for the tests after it. */
	@After
	public void forgetTheRoutes() throws Exception {
		// Clears both the active route and the cached route selections, so the next test's finder
		// does not show routes left from this one.
		RouteManager.getInstance().deactivateRoute();
		CurrentServerResponses.getInstance().setRouteSelections(null);
	}

	/** Runs the main thread's tasks until the condition holds (the app's work runs on threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 20 seconds of wall-clock time; fail throws an AssertionError, which ends
		// the loop.
		long until = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > until)
				fail("timed out");
			// Idling the main looper runs the callbacks that background threads posted, and the 20
			// ms sleep gives those threads time to run.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The next screen that the activity opens, once it opens one. */
	protected static Intent opened(final Activity activity) throws Exception {
		final Intent[] intent = new Intent[1];
		// The one-element array lets the lambda keep the intent it found, since a captured local
		// must be effectively final. getNextStartedActivity consumes each intent it returns.
		waitFor(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return intent[0];
	}

	/** Opens the route finder as the intent does and waits for the routes it lists. */
	protected static RouteFinderActivity routesFound(Intent routeFinder) throws Exception {
		RouteFinderActivity activity = Robolectric.buildActivity(RouteFinderActivity.class, routeFinder).setup().get();
		final ListView routes = (ListView) activity.findViewById(R.id.lv_routes);
		// The list fills only once the routes arrive from the server, so a non-empty list means
		// the search finished.
		waitFor(() -> routes.getCount() > 0);
		return activity;
	}
}
