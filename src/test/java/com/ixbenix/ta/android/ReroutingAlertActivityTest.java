/*
 * Exercises the reroute prompt in two ways. Opened bare, its reroute button returns RESULT_OK and
 * finishes. Opened with a route the server offered, accepting makes that route the active one and
 * opens the main screen. The offered route is fetched first from the recording server, and
 * activation runs off the main thread, so the test polls for it.
 */
package com.ixbenix.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.ixbenix.ta.android.cache.CurrentLocation;
import com.ixbenix.ta.android.cache.CurrentRoute;
import com.ixbenix.ta.android.json.Routes;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.ServerDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "reroute?" prompt that leaving the route brings, or an alternative route. */
@RunWith(RobolectricTestRunner.class)
public class ReroutingAlertActivityTest extends ScreenTest {

	@Test
	public void tappingTheCountdownAcceptsTheReroute() {
		ReroutingAlertActivity alert = Robolectric.buildActivity(ReroutingAlertActivity.class).setup().get();
		alert.findViewById(R.id.btn_reroute).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(alert).getResultCode());
		assertTrue(alert.isFinishing());
	}

	@Test
	public void acceptingTheRouteOfferedActivatesIt() throws Exception {
		// The request key joins the hashed device ID and the route time with a bar. The start is
		// the ScreenTest fix and the end is the mall's coordinates.
		Routes offered = ServerDelegate.getRouteSelection(TAContext.getHashedDeviceID() + "|" + TAContext.getRouteTime(),
				CurrentLocation.getInstance().getCurrentLocation(), "", "West Edmonton Mall", 53.5469, -113.4979, 53.5225, -113.6242,
				false, false, null, true, null, null).getRoutes().get(0);
		// The route travels in the intent under the Route extra, so the route type must be
		// something an intent extra can carry.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReroutingAlertActivity.class).putExtra("Route", offered);
		ReroutingAlertActivity alert = Robolectric.buildActivity(ReroutingAlertActivity.class, intent).setup().get();
		alert.findViewById(R.id.btn_reroute).performClick();
		// Activation runs off the main thread, so the test polls until a route is active.
		waitFor(() -> CurrentRoute.getInstance().isRouteActive());
		// The same polyline count and the same destination show that the offered route was taken
		// as it was.
		assertEquals(offered.getPolylines().size(), CurrentRoute.getInstance().getPolylines().size());
		assertEquals(new LatLng(53.5225, -113.6242), CurrentRoute.getInstance().getDestinationPoint());
		assertEquals(MainActivity.class.getName(), opened(alert).getComponent().getClassName());
	}
}
