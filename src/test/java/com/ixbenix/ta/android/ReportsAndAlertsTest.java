package com.ixbenix.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixbenix.ta.android.json.TrafficResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Traffic reports and the alerts' pop-up. */
@RunWith(RobolectricTestRunner.class)
public class ReportsAndAlertsTest {

	@Test
	public void anAlertsPopUpShowsItsDownloadedIconAndClosesAfterItsTime() throws Exception {
		// The icon as InternetUtilities leaves it in the app's files once downloaded.
		File icon = new File(RuntimeEnvironment.getApplication().getFilesDir(), "collision.png");
		try (FileOutputStream out = new FileOutputStream(icon)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		TrafficResponse.Alert alert = new Gson().fromJson("{\"id\":\"7\",\"bgcolor\":\"#d0021b\",\"alert_title\":\"Collision\","
				+ "\"alert_desc\":\"Whitemud Dr at 170 St\",\"alert_icon\":\"collision.png\",\"alert_dissmissal_time\":8,\"body_mp3\":[{\"mp3\":\"collision.mp3\"}]}",
				TrafficResponse.Alert.class);
		Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("alert", alert).putExtra("alertPngResourceId", 0);
		AlertActivity popUp = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();

		assertEquals("Collision", ((TextView) popUp.findViewById(R.id.tv_alert_title)).getText().toString());
		assertEquals("Whitemud Dr at 170 St", ((TextView) popUp.findViewById(R.id.tv_alert_desc)).getText().toString());
		assertNotNull(((ImageView) popUp.findViewById(R.id.iv_alert_icon)).getDrawable());
		assertEquals(View.GONE, popUp.findViewById(R.id.tv_sponser_text).getVisibility());

		ShadowLooper.idleMainLooper(7, java.util.concurrent.TimeUnit.SECONDS);
		assertFalse(popUp.isFinishing());
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(popUp.isFinishing());
	}
}
