package com.ixbenix.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenix.stubserver.StubServer;
import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.utilities.ServerDelegate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

/** A traffic camera's images, fetched from the stand-in's camera image store. */
@RunWith(RobolectricTestRunner.class)
public class TrafficCameraActivityTest {

	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StubServer(0, Paths.get("stubs/server-data.json"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void showsTheStationsImagesAndTheDirectionOfTheOneTapped() throws Exception {
		TAConfigurations.setString("_Url", "http://127.0.0.1:" + server.getPort() + "/");
		TAConfigurations.setString("AMACameraImageURL", "http://127.0.0.1:" + server.getPort() + "/cameras/");
		CurrentServerResponses.getInstance().setAmaCameras(ServerDelegate.getAMACamerasResponse().getCameras());

		// The snippet of station 5's marker on the map, which the map hands to this screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrafficCameraActivity.class)
				.putExtra("TrafficCameraInfo", "11.jpg|Whitemud Dr at 159 St|Near Edmonton on Monday, December 14, 2026, at 10:00.|Whitemud Dr at 159 St| |5");
		TrafficCameraActivity activity = Robolectric.buildActivity(TrafficCameraActivity.class, intent).setup().get();
		long until = System.currentTimeMillis() + 10000;
		while (activity.findViewById(R.id.progressBar2).getVisibility() != View.GONE && System.currentTimeMillis() < until) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		assertEquals("Whitemud Dr at 159 St", ((TextView) activity.findViewById(R.id.tv_camera_location)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_camera_shown)).getDrawable()).getBitmap());
		// The station's three cameras fill three thumbnails.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_camera_3).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.iv_camera_4).getVisibility());

		ImageView second = (ImageView) activity.findViewById(R.id.iv_camera_2);
		second.performClick();
		assertTrue(((ImageView) activity.findViewById(R.id.iv_camera_shown)).getDrawable() == second.getDrawable());
		assertEquals("Facing East", ((TextView) activity.findViewById(R.id.tv_camera_facing_direction)).getText().toString());
	}
}
