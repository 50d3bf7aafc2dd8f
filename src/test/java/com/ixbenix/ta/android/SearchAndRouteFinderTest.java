/*
 * Checks the destination search screen and the route finder. Typing fills the
 * AutoCompleteTextView's suggestions, and picking one starts the route finder or a venue's
 * details; starting a route makes it active and returns home. `typed` waits for suggestions and
 * checks the first. `finderForTheMall` builds a finder for a fixed destination without searching,
 * so each test triggers its own search. Searches finish off the main thread, so the shared
 * CurrentServerResponses, CurrentMapObjects and CurrentRoute are read only after waits.
 */
package com.ixbenix.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.androidmapsextensions.Polyline;
import com.ixbenix.ta.android.cache.CurrentMapObjects;
import com.ixbenix.ta.android.cache.CurrentRoute;
import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.json.DestinationProfile;
import com.ixbenix.ta.android.json.Routes;
import com.ixbenix.ta.android.utilities.ServerDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Searching a destination by typing, finding the routes to it and starting one. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndRouteFinderTest extends ScreenTest {

	/** Types the query in the search box and waits for its suggestions, the first of them as given. */
	private static AutoCompleteTextView typed(RecentSearchesActivity search, String query, String firstSuggestion) throws Exception {
		AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.tv_search_destination);
		// Setting the text starts filtering, and suggestions arrive in the adapter later.
		box.setText(query);
		// The adapter is taken once, and its count changes as the filter results come in.
		final ListAdapter suggestions = box.getAdapter();
		waitFor(() -> suggestions.getCount() > 0);
		assertEquals(firstSuggestion, suggestions.getItem(0).toString());
		return box;
	}

	@Test
	public void aDestinationTypedAndPickedGetsRoutesAndOneIsStarted() throws Exception {
		RecentSearchesActivity search = Robolectric.buildActivity(RecentSearchesActivity.class).setup().get();
		AutoCompleteTextView box = typed(search, "West Edmonton", "West Edmonton Mall, 8882 170 St NW, Edmonton");

		// Calls the suggestion listener directly for position 0, which is the suggestion checked
		// in `typed`.
		box.getOnItemClickListener().onItemClick(null, null, 0, 0);
		Intent routeFinder = opened(search);
		assertEquals(RouteFinderActivity.class.getName(), routeFinder.getComponent().getClassName());
		DestinationProfile mall = (DestinationProfile) routeFinder.getSerializableExtra("DestinationProfile");
		assertEquals(53.5225, mall.getLat(), 1e-4);
		assertEquals(-113.6242, mall.getLog(), 1e-4);

		RouteFinderActivity finder = routesFound(routeFinder);
		// The polylines are drawn after the routes arrive, so the test waits for them separately.
		waitFor(() -> !CurrentMapObjects.getInstance().getRouteSelectionPolylines().isEmpty());
		// Each of the route's polylines is drawn with its own points.
		Routes route = CurrentServerResponses.getInstance().getRouteSelections().getRoutes().get(0);
		List<Polyline> drawn = CurrentMapObjects.getInstance().getRouteSelectionPolylines();
		// Each drawn polyline must have as many points as the route's polyline at the same index.
		assertEquals(route.getPolylines().size(), drawn.size());
		for (int i = 0; i < drawn.size(); i++)
			assertEquals(route.getPolylines().get(i).getPoints().length, drawn.get(i).getPoints().size());
		// The line count is kept so the route can be checked for lost lines after it is cancelled.
		int lines = route.getPolylines().size();
		finder.findViewById(R.id.btn_start).performClick();
		// Activation happens asynchronously, and the active route then takes the destination's
		// address as its name.
		waitFor(() -> CurrentRoute.getInstance().isRouteActive());
		assertEquals(mall.getAddress(), CurrentRoute.getInstance().getActiveRouteName());
		Intent home = opened(finder);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

		// Cancelled on the home screen before the traffic poller's first reply, the route keeps its lines.
		TAConfigurations.setBoolean("EnableDisclaimer", false);
		TAConfigurations.setBoolean("EnableRegionSelection", false);
		Robolectric.buildActivity(MainActivity.class, home).setup().get().findViewById(R.id.tv_route_dismiss).performClick();
		assertFalse(CurrentRoute.getInstance().isRouteActive());
		// The same route object must still hold all its polylines after cancelling.
		assertEquals(lines, route.getPolylines().size());
	}

	/** The route finder opened for West Edmonton Mall, its search not started. */
	private static RouteFinderActivity finderForTheMall() {
		// Builds the mall destination directly; no suggestion or search produces it.
		DestinationProfile mall = new DestinationProfile();
		mall.setAddress("West Edmonton Mall, 8882 170 St NW, Edmonton");
		mall.setLat(53.5225);
		mall.setLog(-113.6242);
		return Robolectric.buildActivity(RouteFinderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RouteFinderActivity.class).putExtra("DestinationProfile", mall)).setup().get();
	}

	@Test
	public void aSearchThatCannotReachTheServerSaysNoRouteWasFound() throws Exception {
		TAConfigurations.setString("_Url", "http://127.0.0.1:1/"); // nothing listens there
		// With no server to reach, the drive search must end in the No route found toast, which
		// the wait below watches for.
		RouteFinderActivity finder = finderForTheMall();
		finder.findViewById(R.id.tb_drive).performClick();
		waitFor(() -> finder.getString(R.string.No_route_found).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theTransitSwitchFindsTransitRoutes() throws Exception {
		RouteFinderActivity finder = finderForTheMall();
		// Runs the finder's pending startup messages first, so the transit switch's search is the
		// one whose routes are checked.
		shadowOf(Looper.getMainLooper()).idle();
		finder.findViewById(R.id.tb_transit).performClick();
		final ListView routes = (ListView) finder.findViewById(R.id.lv_routes);
		waitFor(() -> routes.getCount() > 0);
		assertEquals(CurrentRoute.TYPE_TRANSIT, CurrentServerResponses.getInstance().getRouteSelections().getRoutes().get(0).getRouteType());
	}

	@Test
	public void aVenueCodeTypedSuggestsTheVenueWhoseDetailsOpen() throws Exception {
		// Loads the POI reply first, so typing the code "RGP" can suggest the venue.
		ServerDelegate.getPoisInfoResponse(RuntimeEnvironment.getApplication(), "ama");
		RecentSearchesActivity search = Robolectric.buildActivity(RecentSearchesActivity.class).setup().get();
		AutoCompleteTextView box = typed(search, "RGP", "Rogers Place");

		box.getOnItemClickListener().onItemClick(null, null, 0, 0);
		Intent venue = opened(search);
		assertEquals(VenueDetailsActivity.class.getName(), venue.getComponent().getClassName());
		// The venue opens with "Search" set to 1 and -1 as the default, so a missing extra fails.
		assertEquals(1, venue.getIntExtra("Search", -1));
	}

	@Test
	public void aQueryThatMatchesNothingOffersNothingToSearch() throws Exception {
		RecentSearchesActivity search = Robolectric.buildActivity(RecentSearchesActivity.class).setup().get();
		// A query that does match proves the suggestions work before the one that matches nothing.
		AutoCompleteTextView box = typed(search, "univ", "University of Alberta, 116 St & 85 Ave, Edmonton");

		box.setText("zzqx");
		// Waits for the earlier suggestions to clear, so the search action sees an empty list.
		waitFor(() -> box.getAdapter().getCount() == 0);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// With nothing to pick, the search action starts no screen.
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void anEmptySearchIsNotSearched() {
		RecentSearchesActivity search = Robolectric.buildActivity(RecentSearchesActivity.class).setup().get();
		AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.tv_search_destination);
		// An empty query is searched through the keyboard action; no screen may start and the
		// search screen must stay open.
		box.setText("");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNull(shadowOf(search).getNextStartedActivity());
		assertFalse(search.isFinishing());
	}
}
