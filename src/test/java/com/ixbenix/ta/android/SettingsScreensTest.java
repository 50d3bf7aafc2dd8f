/*
 * Drives the settings screens under Robolectric and checks what each one saves. Checkbox settings
 * are tapped, and their new values are read back from TAConfigurations and from a second
 * SettingsActivity built from storage. The region and broadcast entries must start their screens.
 * The region picker is walked from first start through to push registration on the server. The
 * hidden configuration screen edits the server address and city, and saves them when back is
 * pressed.
 */
package com.ixbenix.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ixbenix.ta.android.managers.GcmManager;
import com.ixbenix.ta.android.setup.TAContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** Settings, the Alberta region choice and the hidden configuration screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends ScreenTest {

	@Before
	public void freshPushManager() throws Exception {
		// Runs before every test, so that a push registration left by an earlier test cannot
		// satisfy the waits on registration_id and device_token below.
		ServerScreensTest.forget(GcmManager.class);
	}

	/** The settings screen's entry of that title, clicked as a user taps it. */
	private static Preference tap(SettingsActivity settings, int title) {
		PreferenceScreen screen = settings.getPreferenceScreen();
		// Walks the root adapter, not the preference list, because onItemClick takes the adapter
		// position; titles are compared with the resolved string, so the first entry with that
		// title wins.
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			Object item = screen.getRootAdapter().getItem(i);
			if (item instanceof Preference && settings.getString(title).equals(((Preference) item).getTitle())) {
				// PreferenceScreen.onItemClick with null views performs a click on that
				// preference: a CheckBoxPreference flips and saves its value, and other entries
				// run their own click handling, such as starting a screen.
				screen.onItemClick(null, null, i, 0);
				return (Preference) item;
			}
		}
		// Throwing here makes a renamed or hidden setting fail the test, instead of being taken
		// for one that did not change.
		throw new AssertionError("no setting " + settings.getString(title));
	}

	@Test
	public void eachSettingChangedIsKept() throws Exception {
		// The feature flags are set before the activity is built, so that the entries they gate
		// are on the screen when tap searches for them.
		String[] flags = {"EnableFeatureNoIssueAlert", "EnableFeatureSchoolZoneAlerts", "EnableFeatureGasPrice", "EnableFeatureJungo", "EnableFeatureEgx"};
		for (String flag : flags)
			TAConfigurations.setBoolean(flag, true);
		// titles, keys and before are parallel arrays: index i names the entry, the key it stores,
		// and that key's value before the tap.
		int[] titles = {R.string.Auto_Drive_Mode, R.string.Hear_All_Alerts, R.string.Bluetooth_Alternate, R.string.Broadcast_Notification,
				R.string.School_Zone_Alert, R.string.Gas_Price_Alert, R.string.Jungo};
		String[] keys = {"EnableAutoDriveMode", "EnableNoIssueAlert", "EnableHFP", "EnablePushNotification", "EnableSchoolZoneAlerts", "EnableGasPrice", "EnableJungo"};
		// Each value serves as the expected state before the tap and as the getBoolean default;
		// after one tap both the box and the stored key must read the opposite. For example,
		// Auto_Drive_Mode goes from true to false, and Gas_Price_Alert from false to true.
		boolean[] before = {true, true, true, true, true, false, false};

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		for (int i = 0; i < titles.length; i++) {
			CheckBoxPreference box = (CheckBoxPreference) tap(settings, titles[i]);
			assertEquals(!before[i], box.isChecked());
			assertEquals(!before[i], TAConfigurations.getConfigurations().getBoolean(keys[i], before[i]));
		}
		// Push turned off: the server forgets the device (GcmManager posts "n/a").
		waitFor(() -> "".equals(TAConfigurations.getConfigurations().getString("device_token", null)));

		// A second activity, built only from what was stored, proves the values were persisted and
		// not just held by the first screen's widgets.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		for (int i = 0; i < titles.length; i++)
			assertEquals(!before[i], findChecked(again, titles[i]));

		tap(again, R.string.Region_Selection);
		// getNextStartedActivity removes the intent it returns, so the broadcast check below sees
		// only the start caused by its own tap.
		Intent regions = shadowOf(again).getNextStartedActivity();
		assertEquals(RegionSelectionActivity.class.getName(), regions.getComponent().getClassName());
		assertEquals("settings", regions.getAction());
		tap(again, R.string.Broadcast_Subsription);
		assertEquals(BroadcastSubscriptionActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Same search as tap, but it reads the check without clicking and matches only
	 * CheckBoxPreference entries.
	 */
	private static boolean findChecked(SettingsActivity settings, int title) {
		PreferenceScreen screen = settings.getPreferenceScreen();
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			Object item = screen.getRootAdapter().getItem(i);
			if (item instanceof CheckBoxPreference && settings.getString(title).equals(((Preference) item).getTitle()))
				return ((CheckBoxPreference) item).isChecked();
		}
		throw new AssertionError("no setting " + settings.getString(title));
	}

	@Test
	public void choosingAlbertaRegionsAtFirstStartRegistersThemForPush() throws Exception {
		// At Rogers Place, in Edmonton: Central Alberta.
		RegionSelectionActivity regions = Robolectric.buildActivity(RegionSelectionActivity.class).setup().get();
		// On first start a region is already selected before any tap, and a back press with no
		// back button shown must leave the picker running.
		assertTrue(regions.findViewById(R.id.region_central_alberta).isSelected());
		assertFalse(regions.findViewById(R.id.region_rockies).isSelected());
		assertEquals(View.INVISIBLE, regions.findViewById(R.id.btn_back).getVisibility());
		regions.onBackPressed();
		assertFalse(regions.isFinishing());

		// Clicking a second region adds it to the selection, which shows as its checkbox turning
		// visible.
		regions.findViewById(R.id.region_rockies).performClick();
		assertEquals(View.VISIBLE, regions.findViewById(R.id.region_rockies_checkbox).getVisibility());
		regions.findViewById(R.id.btn_begin_using_ama_road_reporter).performClick();
		assertTrue(regions.isFinishing());
		// Finishing clears EnableRegionSelection, the same flag the other tests clear by hand to
		// skip the picker.
		assertFalse(TAConfigurations.getConfigurations().getBoolean("EnableRegionSelection", true));
		// Registration happens off the main thread, so waitFor polls until registration_id is in
		// GCM_CONFIGS; only then is device_token checked.
		waitFor(() -> regions.getSharedPreferences("GCM_CONFIGS", 0).contains("registration_id"));
		assertFalse(TAConfigurations.getConfigurations().getString("device_token", "").isEmpty());
		assertEquals("1:4", TAConfigurations.getConfigurations().getString("RegionSelections", ""));
		// The server keeps the regions, and where the device is, with its registration.
		JsonObject registration = server.registration(TAContext.getHashedDeviceID());
		assertEquals("1:4", registration.get("region_id").getAsString());
		// The server stores the longitude under the key "log"; both coordinates are compared to
		// 1e-6 degrees.
		assertEquals(53.5469, registration.get("lat").getAsDouble(), 1e-6);
		assertEquals(-113.4979, registration.get("log").getAsDouble(), 1e-6);
	}

	@Test
	public void theHiddenConfigurationSavesAServerAddressAndACity() throws Exception {
		ConfigurationActivity configuration = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
		EditText url = (EditText) configuration.findViewById(R.id.txt_server_url);
		// The field starts with the address of the server the tests run against, so its port comes
		// from server.getPort().
		assertEquals("http://127.0.0.1:" + server.getPort() + "/", url.getText().toString());
		url.setText("http://127.0.0.1:8090/");
		// The location button fills the city field with a fixed "lat,lon" text, which is saved on
		// back as two floats.
		configuration.findViewById(R.id.btn_cal_location).performClick();
		assertEquals("51.0447,-114.0719", ((EditText) configuration.findViewById(R.id.txt_city_location)).getText().toString());

		configuration.onBackPressed();
		// Back saves the values and then finishes; waiting for isFinishing ensures the save has
		// run before the stored keys are read.
		waitFor(configuration::isFinishing);
		assertEquals("http://127.0.0.1:8090/", TAConfigurations.getConfigurations().getString("_Url", ""));
		// The values are stored as floats, hence the 1e-4 tolerance: 51.0447 held in a float
		// differs from the double by less than 1e-5.
		assertEquals(51.0447f, TAConfigurations.getConfigurations().getFloat("CityLat", 0), 1e-4);
		assertEquals(-114.0719f, TAConfigurations.getConfigurations().getFloat("CityLon", 0), 1e-4);

		ConfigurationActivity again = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
		again.findViewById(R.id.btn_back_to_default).performClick();
		// Back-to-default restores port 8089, the shipped address that TAConfigurationsTest reads,
		// not the test server's port.
		assertEquals("http://127.0.0.1:8089/", ((EditText) again.findViewById(R.id.txt_server_url)).getText().toString());
	}
}
