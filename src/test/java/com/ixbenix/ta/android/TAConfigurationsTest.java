/*
 * Checks TAConfigurations against the settings file shipped with the build. The application boots
 * with the file's values, values set at run time are read back, and loadLocalConfigurations puts
 * the file's values back over them.
 */
package com.ixbenix.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixbenix.ta.android.setup.TAContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TAConfigurationsTest {

	@Test
	public void theApplicationStartsWithTheBuildsSettings() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		// The hashed device id must be exactly 64 lowercase hex digits; the id itself is passed as
		// the failure message.
		assertTrue(TAContext.getHashedDeviceID(), TAContext.getHashedDeviceID().matches("[0-9a-f]{64}"));
		assertNotNull(MyApplication.mSiteCatalyst);
		assertNotNull(MyApplication.mSiteCatalystV2);
		// The shipped settings file wins over the readers' code defaults.
		assertTrue(TAConfigurations.getConfigurations().getBoolean("EnableFeatureAMA", false));
		assertEquals(15, TAConfigurations.getConfigurations().getInt("_TrafficMapRefreshRate", 0));
	}

	@Test
	public void aStoredSettingIsReadBackUntilTheDefaultsAreLoadedAgain() {
		// Read before any change, so it can be compared with what reloading brings back.
		String shipped = TAConfigurations.getConfigurations().getString("_Url", "");
		TAConfigurations.setString("_Url", "http://127.0.0.1:9999/");
		TAConfigurations.setBoolean("EnableFeatureAMA", false);
		assertEquals("http://127.0.0.1:9999/", TAConfigurations.getConfigurations().getString("_Url", ""));
		assertEquals(false, TAConfigurations.getConfigurations().getBoolean("EnableFeatureAMA", true));

		// Reloading overwrites both changed keys with the file's values: _Url returns to the
		// shipped address and EnableFeatureAMA to true.
		TAConfigurations.loadLocalConfigurations();

		// 8089 is the same address ConfigurationActivity's back-to-default button restores.
		assertEquals("http://127.0.0.1:8089/", shipped);
		assertEquals(shipped, TAConfigurations.getConfigurations().getString("_Url", ""));
		assertTrue(TAConfigurations.getConfigurations().getBoolean("EnableFeatureAMA", false));
	}
}
