/*
 * Drives the app under Robolectric to check the map's traffic-camera layer. The first test turns
 * on the camera layer, taps a camera marker and opens the camera screen with the intent that tap
 * produced. It then checks the location text, the main image, the thumbnails and the facing
 * direction. The second test checks that a poll after a long pause stores a new camera list. Each
 * test resets configuration flags and shared singletons before building activities, because that
 * state carries over between tests; waitFor and looper idling let results that arrive later show
 * up before assertions run.
 */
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

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.SupportMapFragment;
import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.managers.TrafficCameraManager;
import com.ixbenix.ta.android.utilities.MapUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The map's traffic-camera layer, and a camera's images fetched from the stand-in's camera image store. */
@RunWith(RobolectricTestRunner.class)
public class TrafficCameraActivityTest extends ScreenTest {

	@Test
	public void aCameraTappedOnTheMapShowsItsStationsImagesAndTheDirectionOfTheOneTapped() throws Exception {
		// These flags are set before setup so the home screen is built without them.
		TAConfigurations.setBoolean("EnableDisclaimer", false);
		TAConfigurations.setBoolean("EnableRegionSelection", false);
		ServerScreensTest.forget(CurrentServerResponses.class); // no cameras fetched yet
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		// The extended map is taken from the fragment so its markers can be searched and clicked
		// directly.
		GoogleMap map = ((SupportMapFragment) MainActivity.mapViewFragment.getChildFragmentManager()
				.findFragmentById(R.id.mapView)).getExtendedMap();
		// The cameras' poller starts a second after the home screen; then the cameras are turned on.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(() -> CurrentServerResponses.getInstance().getAmaCameras() != null);
		home.get().findViewById(R.id.iv_toggle_ama_cameras).performClick();
		// This is a one-element array because the lambda below cannot assign a local variable; the
		// waitFor predicate stores the matching marker here as a side effect.
		Marker[] camera = new Marker[1];
		// The marker must be in the camera cluster group, and its snippet must begin with the
		// "11.jpg|" prefix.
		waitFor(() -> (camera[0] = map.getMarkers().stream().filter(m -> m.getClusterGroup() == MapUtilities.MARKER_TYPE_AMA_CAMERA
				&& m.getSnippet().startsWith("11.jpg|")).findFirst().orElse(null)) != null);

		map.performMarkerClick(camera[0]);
		// This is the intent the home screen started in response to the marker tap, reused below
		// to build the camera screen.
		Intent intent = opened(home.get());
		// Pausing home mirrors it leaving the foreground when the camera screen starts.
		home.pause();
		TrafficCameraActivity activity = Robolectric.buildActivity(TrafficCameraActivity.class, intent).setup().get();
		long until = System.currentTimeMillis() + 10000;
		// The main looper is idled every 50 ms until the progress bar is gone, for at most 10
		// seconds; if time runs out, the assertions below fail instead of hanging.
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
		// This is a reference comparison: the shown image must reuse the tapped thumbnail's
		// drawable object.
		assertTrue(((ImageView) activity.findViewById(R.id.iv_camera_shown)).getDrawable() == second.getDrawable());
		assertEquals("Facing East", ((TextView) activity.findViewById(R.id.tv_camera_facing_direction)).getText().toString());

		// A station that the cameras fetched since the tap no longer hold shows the no-image panel.
		String info = intent.getStringExtra("TrafficCameraInfo");
		// The extra's text is kept up to and including its last '|', and "0" replaces the rest, so
		// for example "a|b|7" becomes "a|b|0".
		Intent gone = new Intent(intent).putExtra("TrafficCameraInfo", info.substring(0, info.lastIndexOf('|') + 1) + "0");
		TrafficCameraActivity none = Robolectric.buildActivity(TrafficCameraActivity.class, gone).setup().get();
		assertEquals(View.VISIBLE, none.findViewById(R.id.content_no_image).getVisibility());
	}

	@Test
	public void camerasFetchedAfterAPauseLongerThanTheRefreshPeriodAreStoredAgain() throws Exception {
		TAConfigurations.setBoolean("EnableDisclaimer", false);
		TAConfigurations.setBoolean("EnableRegionSelection", false);
		// The period is set to 2 so that the 2.5 s sleep below exceeds one refresh period.
		TAConfigurations.setInt("TrafficCameraMapRefreshRate", 2);
		ServerScreensTest.forget(CurrentServerResponses.class);
		// The manager is reset too, so its poll timing starts fresh for this test.
		ServerScreensTest.forget(TrafficCameraManager.class);
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(() -> !CurrentServerResponses.getInstance().getAmaCameras().isEmpty());
		// A reference is kept so that the wait below passes only when a different list object is
		// stored.
		Object first = CurrentServerResponses.getInstance().getAmaCameras();

		// More than a refresh period goes by before the next poll, as while another screen is shown.
		Thread.sleep(2500);
		// Idling lets the poller's next scheduled run execute.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		waitFor(() -> CurrentServerResponses.getInstance().getAmaCameras() != first);
	}
}
