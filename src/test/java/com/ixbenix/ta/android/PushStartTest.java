/*
 * Drives a push message from delivery to the screen it opens. The delivered bundle starts the
 * intent service, and the test runs that service by hand so it posts a notification. The
 * notification's pending intent is then launched as a cold start. The first screen must pass the
 * message's fields on to the main screen and finish. Shared application state (started services
 * and the current activity) is reset first, so what earlier tests did cannot reach these checks.
 */
package com.ixbenix.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixbenix.ta.android.setup.TAContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushStartTest {

	@Test
	public void aPushMessageBecomesANotificationThatOpensTheAppWithItsRoute() {
		Application app = RuntimeEnvironment.getApplication();
		// Without this, getNextStartedService below would return a service started at launch
		// instead of the one the push starts.
		shadowOf(app).clearStartedServices(); // the location SDK's, started with the app
		TAContext.setCurrentActivity(null); // no screen open, as in a new process (earlier tests leave theirs)
		Bundle data = new Bundle();
		data.putString("message", "Accident on the 401");
		// A time one minute ahead of now, in milliseconds since the epoch.
		data.putString("timeout", String.valueOf(System.currentTimeMillis() + 60000));
		data.putString("profileId", "12");
		data.putString("routeName", "Home");
		data.putString("isFavourite", "true");
		// Given in minutes: the main screen's extra must read 2 h 15 min, since 135 = 2 × 60 + 15.
		data.putString("travelTime", "135");
		GoogleCloudMessaging.getInstance(app).deliverMessage(data);
		// Runs the main looper's queued work so the delivered message reaches its receiver before
		// the started services are read.
		ShadowLooper.idleMainLooper();

		// The receiver hands the message to the intent service, which posts its notification.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		// Robolectric records a started service but does not run it, so the service is built from
		// the recorded intent and handleIntent runs it on this thread.
		Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Accident on the 401", shadowOf(posted.get(0)).getContentText().toString());

		// The app isn't running, so opening it starts at WelcomeActivity, which forwards to MainActivity.
		Intent opened = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(WelcomeActivity.class.getName(), opened.getComponent().getClassName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, opened).setup().get();
		// Reading the next started activity consumes it, so this must be the forward and not some
		// other screen.
		Intent main = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("Accident on the 401", main.getStringExtra("notificationMessage"));
		assertEquals("12", main.getStringExtra("notificationProfileId"));
		assertEquals("2 h 15 min", main.getStringExtra("notificationTravelTime"));
		// The forwarding screen finishes once it has started the main screen.
		assertTrue(welcome.isFinishing());
	}
}
