/*
 * Tests the screens that read from and write to the app's server. The message centre lists
 * messages and opens one. The broadcast channel screen subscribes and unsubscribes this device.
 * The region screen filters the home screen's alerts. The forget helper clears a singleton by
 * reflection so that a cache does not carry state from one application or test into the next, and
 * other test classes use it too. Waiting is done by polling, because every list fills from
 * background work.
 */
package com.ixbenix.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.json.BroadcastSubscription;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.ServerDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** The screens that read from and write to the app's server, against its stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ServerScreensTest extends ScreenTest {

	/**
	 * Drops a manager's or cache's single instance: they keep the context, player, services and
	 * state of the application they were first made in, and each test has an application of its own.
	 */
	public static void forget(Class<?> single) throws Exception {
		// The class must declare a static field named instance, or getDeclaredField throws.
		// Setting it to null makes the next getInstance build a fresh object.
		Field instance = single.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void theMessageCentreListsTheServersMessagesAndOpensOne() throws Exception {
		TAConfigurations.setBoolean("EnableFeatureMessageCenter", true);
		// An ACTION_VIEW intent with a message extra, as a push opens the centre, must show that
		// message in a dialog at once.
		Intent fromPush = new Intent(Intent.ACTION_VIEW).putExtra("message", "Road closed ahead");
		MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class, fromPush).setup().get();
		assertEquals("Road closed ahead", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		ListView list = (ListView) centre.findViewById(R.id.lv_messages);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// populateItems lays out the adapter's rows; without it the list has no children for
		// getChildAt.
		shadowOf(list).populateItems();
		TextView message = (TextView) list.getChildAt(0).findViewById(R.id.tv_message);
		assertEquals("Winter tires: book your change before the snow", message.getText().toString());

		shadowOf(list).performItemClick(0);
		AlertDialog opened = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Winter tires: book your change before the snow", shadowOf(opened).getMessage().toString());
		// The opened dialog's title is the message's date from the server data.
		assertEquals("2026-12-01", shadowOf(opened).getTitle().toString());
	}

	@Test
	public void subscribingToABroadcastChannelThenLeavingIt() throws Exception {
		// The device registered for push, as GcmManager's registration does; no channel is known
		// yet, as in a new process: the screen fetches them as it opens.
		ServerDelegate.postRegistration("{\"device_push_notification_info_request\":{\"device_id\":\""
				+ TAContext.getHashedDeviceID() + "\",\"RegistrationInfo1\":\"gcm-token\",\"protocol\":\"gcm\"}}");
		// The registration reply left a device token and a subscribe ID in the app's
		// configuration, and the channel calls below use both.
		String token = TAConfigurations.getConfigurations().getString("device_token", null);
		String subscribeId = TAConfigurations.getConfigurations().getString("subscribe_id", null);
		// Dropping the cache means no channel is known yet, so the screen must fetch the channels
		// as it opens.
		forget(CurrentServerResponses.class);

		// Ticking row 1 and saving must leave exactly one channel on the server, and that
		// channel's ID is 2.
		toggleChannelAndSave(1);
		waitFor(() -> channelsOnServer(token, subscribeId).size() == 1);
		assertEquals(2, channelsOnServer(token, subscribeId).get(0).getChannelId());
		// The app's own cache of subscribed channels must also hold exactly one channel.
		waitFor(() -> CurrentServerResponses.getInstance().getSubcribedChannels() != null
				&& CurrentServerResponses.getInstance().getSubcribedChannels().size() == 1);

		// Opened first in a new process, the screen ticks the device's subscription.
		forget(CurrentServerResponses.class);
		// With the cache dropped again, the screen must still show the channel ticked from the
		// server, so the helper returns true and the same tap unsubscribes.
		assertTrue(toggleChannelAndSave(1));
		waitFor(() -> channelsOnServer(token, subscribeId).isEmpty());
	}

	/** Opens the channel list, taps the row at the position and saves; whether it was ticked. */
	private static boolean toggleChannelAndSave(int position) throws Exception {
		BroadcastSubscriptionActivity screen = Robolectric.buildActivity(BroadcastSubscriptionActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.broadcast_subscription_list_view);
		waitFor(() -> list.getCount() > 0);
		shadowOf(list).populateItems();
		assertEquals("Member news", ((TextView) list.getChildAt(position).findViewById(R.id.channel_name)).getText().toString());
		// The row's tick is read through isSelected, and the click must flip it.
		boolean wasTicked = list.getChildAt(position).findViewById(R.id.channel_checkbox).isSelected();
		shadowOf(list).performItemClick(position);
		assertEquals(!wasTicked, list.getChildAt(position).findViewById(R.id.channel_checkbox).isSelected());
		screen.findViewById(R.id.btn_save).performClick();
		assertTrue(screen.isFinishing());
		return wasTicked;
	}

	/**
	 * Turns any failure of the server call into an AssertionError, so the test fails instead of
	 * going on.
	 */
	private static ArrayList<BroadcastSubscription> channelsOnServer(String token, String subscribeId) {
		try {
			return ServerDelegate.getSubscribedChannels(token, subscribeId);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static final String NYC_ALERT = "New York City: Queensboro Bridge upper level closed overnight";

	/** The text of the last row of the NY511 home's alerts, once it has one. */
	private static String lastAlert(Main511Activity home) {
		LinearLayout alerts = (LinearLayout) home.findViewById(R.id.recent_alerts_list);
		// The last row's first child holds its text. The result is null while the list is empty,
		// so waitFor keeps polling.
		return alerts.getChildCount() == 0 ? null
				: ((TextView) ((LinearLayout) alerts.getChildAt(alerts.getChildCount() - 1)).getChildAt(0)).getText().toString();
	}

	@Test
	public void allRegionsShowEveryAlertThenANewYorkRegionChosenShowsItsOwn() throws Exception {
		// All Regions, as at first: every region's alerts, in the server's order.
		Main511Activity all = Robolectric.buildActivity(Main511Activity.class).setup().get();
		// The alert that comes last in the server's order shows the whole list has been drawn, and
		// with all regions there are four rows.
		waitFor(() -> NYC_ALERT.equals(lastAlert(all)));
		assertEquals(4, ((LinearLayout) all.findViewById(R.id.recent_alerts_list)).getChildCount());

		RegionSelectionNY511Activity regions = Robolectric.buildActivity(RegionSelectionNY511Activity.class).setup().get();
		TextView selected = (TextView) regions.findViewById(R.id.tv_region_selected);
		assertEquals(regions.getString(R.string.Current_Selected_Region) + "\nAll Regions", selected.getText().toString());

		ListView list = (ListView) regions.findViewById(R.id.lv_region_selection);
		shadowOf(list).populateItems();
		// Row 4 is the New York City area; picking it updates the label and saves NYC as
		// SelectedRegionCode.
		shadowOf(list).performItemClick(4);
		assertEquals(regions.getString(R.string.Current_Selected_Region) + "\nNew York City Area", selected.getText().toString());
		assertEquals("NYC", TAConfigurations.getConfigurations().getString("SelectedRegionCode", ""));
		regions.findViewById(R.id.btn_back).performClick();
		assertTrue(regions.isFinishing());

		// A new home screen reads the saved region, so the same alert is now its only row.
		Main511Activity home = Robolectric.buildActivity(Main511Activity.class).setup().get();
		waitFor(() -> NYC_ALERT.equals(lastAlert(home)));
		assertEquals("New York City Area", ((TextView) home.findViewById(R.id.textView2)).getText().toString());
		assertEquals(1, ((LinearLayout) home.findViewById(R.id.recent_alerts_list)).getChildCount());
	}
}
