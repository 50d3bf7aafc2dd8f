package com.ixbenix.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "reroute?" prompt that leaving the route brings. */
@RunWith(RobolectricTestRunner.class)
public class ReroutingAlertActivityTest {

	@Test
	public void tappingTheCountdownAcceptsTheReroute() {
		ReroutingAlertActivity alert = Robolectric.buildActivity(ReroutingAlertActivity.class).setup().get();
		alert.findViewById(R.id.btn_reroute).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(alert).getResultCode());
		assertTrue(alert.isFinishing());
	}
}
