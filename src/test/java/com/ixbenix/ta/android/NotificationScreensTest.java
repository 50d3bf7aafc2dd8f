/*
 * Walks one advance-monitoring notification through its whole life against ServerDelegate: a route
 * is found and saved as a profile, then a notification for it is added, edited, switched off and
 * deleted. Each change is checked both on screen and in the list that ServerDelegate reads back.
 * The list screen is built once and is paused and resumed to make it reload, while each add or
 * edit screen is built from the intent the list starts. Conditions that only become true later are
 * awaited with waitFor instead of being asserted at once.
 */
package com.ixbenix.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixbenix.ta.android.cache.CurrentFavouriteLists;
import com.ixbenix.ta.android.cache.CurrentLocation;
import com.ixbenix.ta.android.json.NotificationData;
import com.ixbenix.ta.android.json.Routes;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.ServerDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Advance monitoring: a notification for a saved route, added, edited, switched off and deleted. */
@RunWith(RobolectricTestRunner.class)
public class NotificationScreensTest extends ScreenTest {

	private static ArrayList<NotificationData> onServer() {
		// Used after each change to compare what the screens did with the notifications that
		// ServerDelegate reads back.
		return ServerDelegate.readNotificationsResponse();
	}

	@Test
	public void aNotificationForASavedRouteIsAddedEditedSwitchedOffAndDeleted() throws Exception {
		// A route saved to the server, and the saved-routes list read back as its screen does.
		Routes route = ServerDelegate.getRouteSelection(TAContext.getHashedDeviceID() + "|" + TAContext.getRouteTime(),
				CurrentLocation.getInstance().getCurrentLocation(), "", "West Edmonton Mall", 53.5469, -113.4979, 53.5225, -113.6242,
				false, false, null, true, null, null).getRoutes().get(0);
		// The profile id ties the notification to this saved route; it is handed to the add screen
		// below as if its route picker had returned it.
		String profileId = ServerDelegate.addProfile("To the mall", route, false, false).getProfile_Id();
		// The cached saved routes are refreshed so screens reading the cache include the new
		// route.
		CurrentFavouriteLists.getInstance().updateFavouriteRoutes(RuntimeEnvironment.getApplication(), 1);

		ActivityController<NotificationsActivity> listController = Robolectric.buildActivity(NotificationsActivity.class).setup();
		NotificationsActivity list = listController.get();
		ListView rows = (ListView) list.findViewById(R.id.lv_notifications);
		// The adapter appears only once the list has loaded, so it is awaited before its count is
		// read; before any add, the count is 0.
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(0, rows.getAdapter().getCount());

		list.findViewById(R.id.btn_add_notification).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		NotificationCentreAddOrEditActivity adding = Robolectric.buildActivity(NotificationCentreAddOrEditActivity.class, add).setup().get();
		adding.findViewById(R.id.btn_notification_route_name).performClick();
		Intent pick = shadowOf(adding).getNextStartedActivity();
		// The route button opens the saved list in mode 3. The test answers with the picked
		// route's name, profile id and favourite flag directly instead of running that screen.
		assertEquals(3, pick.getIntExtra("ListViewType", 0));
		shadowOf(adding).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("routeName", "To the mall")
				.putExtra("profileId", profileId).putExtra("isFavourite", true));

		// No day chosen: the screen says so and sends nothing.
		for (int id : new int[] {R.id.cb_mon, R.id.cb_tue, R.id.cb_wed, R.id.cb_thu, R.id.cb_fri, R.id.cb_sat, R.id.cb_sun})
			((CheckBox) adding.findViewById(id)).setChecked(false);
		// With every day unchecked, saving shows a message dialog and the server's list stays
		// empty.
		adding.findViewById(R.id.btn_save).performClick();
		assertEquals(adding.getString(R.string.Please_select_at_least_one_day),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertTrue(onServer().isEmpty());

		for (int id : new int[] {R.id.cb_mon, R.id.cb_tue, R.id.cb_wed, R.id.cb_thu, R.id.cb_fri})
			((CheckBox) adding.findViewById(id)).setChecked(true);
		TimePicker time = (TimePicker) adding.findViewById(R.id.tp_notification);
		// Monday to Friday at 7:30, which the list later shows as weekdays and the edit screen
		// reads back.
		time.setCurrentHour(7);
		time.setCurrentMinute(30);
		adding.findViewById(R.id.btn_save).performClick();
		// The screen finishes once the save completes, and only then is the toast checked.
		waitFor(adding::isFinishing);
		assertEquals(adding.getString(R.string.Saved), ShadowToast.getTextOfLatestToast());

		// A pause and resume makes the list load again, after which it should hold one row.
		listController.pause().resume();
		waitFor(() -> rows.getAdapter().getCount() == 1);
		// populateItems lays out the ListView's children so that row views exist to be read and
		// clicked.
		shadowOf(rows).populateItems();
		View row = rows.getChildAt(0);
		assertEquals("To the mall", ((TextView) row.findViewById(R.id.tv_notification_route_name)).getText().toString());
		// Monday to Friday checked is summed up as the Weekdays string in upper case.
		assertEquals(list.getString(R.string.Weekdays).toUpperCase(), ((TextView) row.findViewById(R.id.tv_notification_days_enabled)).getText().toString());

		// Edit: Saturday too.
		row.findViewById(R.id.notification_content).performClick();
		NotificationCentreAddOrEditActivity editing = Robolectric.buildActivity(NotificationCentreAddOrEditActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// The edit screen is filled from the saved notification, so its 30 minutes come back.
		assertEquals(30, (int) ((TimePicker) editing.findViewById(R.id.tp_notification)).getCurrentMinute());
		((CheckBox) editing.findViewById(R.id.cb_sat)).setChecked(true);
		editing.findViewById(R.id.btn_save).performClick();
		waitFor(editing::isFinishing);
		assertTrue(onServer().get(0).getSaturday());

		// Switched off with its checkbox, then deleted from its long-press menu.
		listController.pause().resume();
		// The count alone could match the stale row, so the wait also requires Saturday to have
		// come through in the reloaded data.
		waitFor(() -> rows.getAdapter().getCount() == 1 && ((NotificationData) rows.getAdapter().getItem(0)).getSaturday());
		shadowOf(rows).populateItems();
		// Unchecking the row's box switches the notification off, which the server's list shows
		// once it becomes inactive.
		rows.getChildAt(0).findViewById(R.id.cb_notification_enabled).performClick();
		waitFor(() -> !onServer().get(0).getActive());

		rows.getChildAt(0).findViewById(R.id.notification_content).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// The third item of the long-press menu deletes: the row leaves the adapter at once, while
		// the server's copy is awaited.
		shadowOf(menu).clickOnItem(2);
		assertEquals(0, rows.getAdapter().getCount());
		waitFor(() -> onServer().isEmpty());
	}
}
