/*
 * Saves routes and destinations from the route finder, then opens the saved lists to start a route
 * and delete entries, checking both the screen and the server. `search` starts RouteManager's
 * route search for a destination and gets its finder through `routesFound`. `save` enters a name
 * in the finder's save dialog and waits for the confirming toast, and `longPress` taps a button in
 * a row's long-press menu. Deleting runs on its own thread, so `laidOutWhileDeleting` forces a
 * layout in the gap before the list refreshes. Reads from CurrentRoute and CurrentServerResponses
 * come right after the action that sets them.
 */
package com.ixbenix.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixbenix.ta.android.cache.CurrentRoute;
import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.json.DestinationProfile;
import com.ixbenix.ta.android.json.RouteProfile;
import com.ixbenix.ta.android.json.TrafficResponse;
import com.ixbenix.ta.android.managers.RouteManager;
import com.ixbenix.ta.android.utilities.ServerDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A route and a destination saved from the route finder, seen in their lists, started and deleted. */
@RunWith(RobolectricTestRunner.class)
public class SavedListsTest extends ScreenTest {

	/** Names what the route finder saves, in its dialog, and waits for the screen to say so. */
	private static void save(RouteFinderActivity finder, int button, String name, final String said) throws Exception {
		// Each save button opens an AlertDialog whose own view is the name field, so the cast
		// below depends on that layout.
		finder.findViewById(button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The save finishes off the main thread, so the toast is the signal it is done. Every save
		// of one kind shows the same text, so callers must reset toasts between such saves, or a
		// later wait passes at once.
		waitFor(() -> said.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Long-presses a row of a saved list and taps a button of the menu it opens. */
	private static void longPress(ListView list, int position, int button) {
		// Calls the listener directly, with a null view and the row position standing in as the
		// id, then presses the chosen button in the menu dialog it shows.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		((Dialog) ShadowDialog.getLatestDialog()).findViewById(button).performClick();
	}

	/**
	 * Lays the list out while a delete's thread has had time to finish but the main thread has not
	 * run yet: the list's rows must still match its adapter (a list changed off the main thread
	 * throws here).
	 */
	private static void laidOutWhileDeleting(ListView list) throws Exception {
		// During the sleep the main looper does not advance, so the delete thread can finish while
		// no refresh it posts has run yet.
		Thread.sleep(500);
		// Shrinking the bottom by one pixel changes the size, so layout measures the rows again
		// instead of skipping an unchanged pass.
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1); // resized, as by a keyboard
	}

	/**
	 * Opens FavouriteListViewActivity for a list type. Here type 2 holds the saved routes and type
	 * 0 the saved destinations.
	 */
	private static FavouriteListViewActivity savedList(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavouriteListViewActivity.class)
				.putExtra("ListViewType", type).putExtra("ListViewTitle", "Saved");
		return Robolectric.buildActivity(FavouriteListViewActivity.class, intent).setup().get();
	}

	private static RouteFinderActivity search(String address, double lat, double lng) throws Exception {
		DestinationProfile destination = new DestinationProfile();
		destination.setAddress(address);
		destination.setLat(lat);
		destination.setLog(lng);
		// The search gets only the destination; every other argument is null or false.
		RouteManager.getInstance().startGettingRouteSelectionsThread(null, null, destination, false, false, null);
		return routesFound(new Intent(RuntimeEnvironment.getApplication(), RouteFinderActivity.class).putExtra("DestinationProfile", destination));
	}

	private static boolean passes(TrafficResponse traffic, double lat, double lng) {
		// True when any point of any polyline in the traffic reply equals the coordinates exactly,
		// for example 53.5225, -113.6242 for the mall.
		return traffic.getPolylines().stream().flatMap(p -> Arrays.stream(p.getPoints())).anyMatch(p -> p.getLat() == lat && p.getLog() == lng);
	}

	@Test
	public void aSavedRouteStartedAfterAnotherSearchKeepsItsOwnRoute() throws Exception {
		RouteFinderActivity mall = search("West Edmonton Mall", 53.5225, -113.6242);
		save(mall, R.id.btn_save_route, "To the mall", mall.getString(R.string.Route_saved));
		// The mall's travel time must be read now, before the Southgate search replaces the reply
		// in CurrentServerResponses.
		int minutes = CurrentServerResponses.getInstance().getRouteSelections().getRoutes().get(0).getTravelTimeMins();
		// Clearing the toast stops the Southgate save's wait from passing on the mall save's
		// identical "Route saved" text.
		ShadowToast.reset();
		save(search("Southgate Centre", 53.4855, -113.5136), R.id.btn_save_route, "To Southgate", mall.getString(R.string.Route_saved));

		ListView routeList = (ListView) savedList(2).findViewById(R.id.lv_favourites);
		// Rows are matched by name, so only the mall route is started, wherever the list places
		// it.
		for (int i = 0; i < routeList.getCount(); i++) {
			if ("To the mall".equals(routeList.getItemAtPosition(i).toString()))
				longPress(routeList, i, R.id.btn_activate_route);
		}
		assertEquals("To the mall", CurrentRoute.getInstance().getActiveRouteName());
		// The traffic poller's reply for it: the mall route's roads (87 Avenue to the mall, not 114 Street to Southgate) and time.
		TrafficResponse traffic = ServerDelegate.getTraffic(53.5469, -113.4979, true, CurrentRoute.getInstance().getActiveRouteID(), 0);
		assertTrue(passes(traffic, 53.5225, -113.6242));
		assertFalse(passes(traffic, 53.4855, -113.5136));
		assertEquals(minutes, traffic.getTravelTimeMins());
	}

	@Test
	public void aRouteAndADestinationSavedAreListedTheRouteStartsAndEachIsDeleted() throws Exception {
		DestinationProfile mall = new DestinationProfile();
		mall.setAddress("West Edmonton Mall, 8882 170 St NW, Edmonton");
		mall.setLat(53.5225);
		mall.setLog(-113.6242);
		RouteManager.getInstance().startGettingRouteSelectionsThread(null, null, mall, false, false, null);
		RouteFinderActivity finder = routesFound(new Intent(RuntimeEnvironment.getApplication(), RouteFinderActivity.class)
				.putExtra("DestinationProfile", mall));
		save(finder, R.id.btn_save_route, "To the mall", finder.getString(R.string.Route_saved));
		save(finder, R.id.btn_save_destination, "The mall", finder.getString(R.string.Destination_saved));
		// A second destination at the same place, so the list holds two rows starting with "The
		// mall".
		save(finder, R.id.btn_save_destination, "The mall gate", finder.getString(R.string.Destination_saved));

		FavouriteListViewActivity routes = savedList(2);
		final ListView routeList = (ListView) routes.findViewById(R.id.lv_favourites);
		assertEquals("To the mall", routeList.getItemAtPosition(0).toString());
		longPress(routeList, 0, R.id.btn_activate_route);
		assertTrue(CurrentRoute.getInstance().isRouteActive());
		assertEquals("To the mall", CurrentRoute.getInstance().getActiveRouteName());
		// Starting a saved route also takes the user back to MainActivity.
		assertEquals(MainActivity.class.getName(), opened(routes).getComponent().getClassName());

		// The deleted route is the list's only row, so the wait below ends only when it leaves the
		// screen.
		longPress(routeList, 0, R.id.btn_delete_route);
		laidOutWhileDeleting(routeList);
		waitFor(() -> routeList.getCount() == 0);
		// The server's saved routes must no longer hold one with that name.
		for (RouteProfile left : ServerDelegate.getRouteProfiles(1))
			assertTrue(!"To the mall".equals(left.getName()));

		FavouriteListViewActivity destinations = savedList(0);
		final ListView destinationList = (ListView) destinations.findViewById(R.id.lv_favourites);
		List<Integer> positions = new ArrayList<>();
		for (int i = 0; i < destinationList.getCount(); i++) {
			if (destinationList.getItemAtPosition(i).toString().startsWith("The mall"))
				positions.add(i);
		}
		// Exactly two rows, since both destinations saved above start with "The mall".
		assertEquals(2, positions.size());
		// The count is kept so the wait can expect exactly two fewer rows, for example 5 becoming
		// 3.
		final int before = destinationList.getCount();
		longPress(destinationList, positions.get(0), R.id.btn_delete_saved_destination);
		laidOutWhileDeleting(destinationList);
		// The second row is deleted, where the list still shows it, before the first leaves the list.
		longPress(destinationList, positions.get(1), R.id.btn_delete_saved_destination);
		// Both deletes must land, the second started while the first was still on screen, with no
		// other row removed.
		waitFor(() -> destinationList.getCount() == before - 2);
		for (int i = 0; i < destinationList.getCount(); i++)
			assertFalse(destinationList.getItemAtPosition(i).toString().startsWith("The mall"));
		// The server's user destinations must not keep either entry.
		for (DestinationProfile left : ServerDelegate.getDestinationProfiles(1).getUser_destinations())
			assertFalse(left.getName().startsWith("The mall"));
	}
}
