package com.ixbenix.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushStartTest {

	@Test
	public void aPushMessageIsHandedToTheIntentServiceWithItsData() {
		Application app = RuntimeEnvironment.getApplication();
		Bundle data = new Bundle();
		data.putString("message", "Accident on the 401");
		GoogleCloudMessaging.getInstance(app).deliverMessage(data);
		ShadowLooper.idleMainLooper();

		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		assertEquals("Accident on the 401", service.getStringExtra("message"));
		assertEquals(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE,
				GoogleCloudMessaging.getInstance(app).getMessageType(service));
	}

	@Test
	public void welcomeOpensMainWithTheNotificationsExtrasAndFinishes() {
		Intent opened = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
				.putExtra("notificationMessage", "Accident on the 401")
				.putExtra("notificationProfileId", "12");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, opened).setup().get();

		Intent main = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("Accident on the 401", main.getStringExtra("notificationMessage"));
		assertEquals("12", main.getStringExtra("notificationProfileId"));
		assertTrue(welcome.isFinishing());
	}
}
