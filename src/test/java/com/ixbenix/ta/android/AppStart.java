/*
 * A single Robolectric test that runs a cold start from end to end against local HTTP servers. It
 * reports what it sees on standard output and makes no assertions. The location SDK's server is
 * shared by the class and started from the app's configuration file before any test. The app's
 * server is created per test, and its port is written into TAConfigurations before the launch
 * activity is built. Control then passes through the launch activity, the forwarded activity, up
 * to three first-run screens, a polling loop on CurrentServerResponses, and finally the printout
 * and screenshot.
 */
package com.ixbenix.ta.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.SupportMapFragment;
import com.ixbenix.stubserver.StubServer;
import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixnoria.stubserver.ContextServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app in Robolectric, its host: the stand-in servers of stubs/ first (the location SDK's
 * where the settings name it, the app's with the "_Url" setting pointed at it); then MyApplication (Robolectric creates the manifest's application) and the
 * manifest's launch activity, WelcomeActivity, which forwards to MainActivity; then the first-run
 * screens MainActivity opens, each accepted as a user would; then the home screen, once the first
 * position fix and the server's traffic have come. Prints what each screen shows and writes
 * target/screenshot.png.
 *
 * Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	// The stand-in server's city: a fix downtown, the map's city centred on it.
	private static final double LAT = 53.5444, LON = -113.4909;

	private static ContextServer sdkServer;

	/** The location SDK's stand-in server, where the settings name it: the app signs in as it is created. */
	@BeforeClass
	public static void startSdkServer() throws Exception {
		Properties settings = new Properties();
		// The path is relative to the source tree, so the test must run with the module directory
		// as its working directory.
		try (InputStream in = new FileInputStream("src/main/assets/configurations.properties")) {
			settings.load(in);
		}
		// Listens on the port of the configured server URL, so the app's unchanged settings reach
		// it. The app id and API key come from the same file.
		sdkServer = new ContextServer(new URL(settings.getProperty("IxnoriaServerUrl")).getPort(),
				Integer.parseInt(settings.getProperty("IxnoriaAppId")), settings.getProperty("IxnoriaApiKey"));
	}

	@AfterClass
	public static void stopSdkServer() {
		// @AfterClass runs even when the test fails, so the port is released either way.
		sdkServer.stop();
	}

	@Test
	public void start() throws Exception {
		// Port 0 lets the server pick a free port, which getPort reads back for the URLs below.
		// The server's responses come from the JSON file.
		StubServer server = new StubServer(0, Paths.get("stubs/server-data.json"));
		try {
			Application app = RuntimeEnvironment.getApplication();
			System.out.println("Application: " + app.getClass().getName());
			// These overrides must be set before any activity is built, so the app's requests for
			// these settings go to the local server.
			TAConfigurations.setString("_Url", "http://127.0.0.1:" + server.getPort() + "/");
			TAConfigurations.setString("MapsApiUrl", "http://127.0.0.1:" + server.getPort() + "/maps/api/");
			TAConfigurations.setString("AMACameraImageURL", "http://127.0.0.1:" + server.getPort() + "/cameras/");
			TAConfigurations.setFloat("CityLat", (float) LAT);
			TAConfigurations.setFloat("CityLon", (float) LON);

			// The device's position: a GPS fix downtown, there before the app asks for one.
			LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(LAT);
			fix.setLongitude(LON);
			fix.setAccuracy(8);
			// Stamped with the current time, so the fix is as recent as the app's start.
			fix.setTime(System.currentTimeMillis());
			shadowOf(locationManager).simulateLocation(fix);

			// The manifest's launcher intent; start() resolves its component class by name.
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity welcome = start(launch).get();
			// Robolectric only records the forwarded intent and does not start it, so the test
			// builds that activity itself.
			Intent forwarded = shadowOf(welcome).getNextStartedActivity();
			ActivityController<? extends Activity> home = start(forwarded);
			// If the launch activity forwards anywhere but MainActivity, the cast fails and the
			// test stops.
			MainActivity main = (MainActivity) home.get();

			// The first-run chain: each screen MainActivity opens is accepted, its result handed back.
			for (int i = 0; i < 3; i++) {
				// The loop ends early when nothing else was started for a result, or when
				// MainActivity started itself again.
				org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
				// next.intent must name its component explicitly; otherwise getComponent() returns
				// null here.
				if (next == null || next.intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
					break;
				}
				// The screen covers the home screen until it is done.
				home.pause().stop();
				// Built and resumed like any other activity, and its text is printed by start().
				Activity screen = start(next.intent).get();
				// Tries the known accept buttons in order and taps only the first visible one. A
				// screen with none of them is left untouched.
				for (int id : new int[] {R.id.btn_i_agree, R.id.btn_begin_using_ama_road_reporter, R.id.btn_start}) {
					if (screen.findViewById(id) != null && screen.findViewById(id).isShown()) {
						System.out.println("  (tapping \"" + ((TextView) screen.findViewById(id)).getText() + "\")");
						screen.findViewById(id).performClick();
						break;
					}
				}
				// Restart, then the result, then resume follows the real lifecycle, in which
				// onActivityResult arrives before onResume.
				home.restart();
				// A negative request code means the screen was started without asking for a
				// result, so none is delivered.
				if (next.requestCode >= 0) {
					shadowOf(main).receiveResult(next.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
				}
				home.resume();
			}

			// The pollers' first rounds: traffic after 2 s, then every 15 s; incidents every 60 s.
			for (int i = 0; i < 150 && (CurrentServerResponses.getInstance().getTrafficPolylines() == null
					|| CurrentServerResponses.getInstance().getTrafficPolylines().isEmpty()
					|| CurrentServerResponses.getInstance().getIncidents() == null
					|| CurrentServerResponses.getInstance().getIncidents().isEmpty()); i++) {
				// Each round moves the main looper's clock 500 ms ahead, while the sleep gives
				// background network threads real time. 150 rounds cover 75 s of app time, which
				// is past the 60 s incident poll.
				ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
				Thread.sleep(50);
			}
			// One more second lets the main thread apply the last responses before the screen is
			// read.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

			show(main);
			// Reaches the map through MainActivity's static fragment field, so this fails if the
			// map fragment was never created.
			GoogleMap map = ((SupportMapFragment) MainActivity.mapViewFragment.getChildFragmentManager()
					.findFragmentById(R.id.mapView)).getExtendedMap();
			System.out.println("  map: centred on " + map.getCameraPosition().target + " at zoom " + map.getCameraPosition().zoom
					+ "; " + CurrentServerResponses.getInstance().getTrafficPolylines().size() + " traffic segments from the server");
			// Only visible markers are printed; hidden ones remain on the map object.
			for (Marker marker : map.getMarkers()) {
				if (marker.isVisible()) {
					System.out.println("  marker at " + marker.getPosition() + (marker.getTitle() == null ? "" : ": " + marker.getTitle()));
				}
			}
			screenshot(main, "target/screenshot.png");
		} finally {
			// Stops the app's server whether or not the test passed; the SDK server is stopped
			// after the class.
			server.stop();
		}
	}

	/** Creates the activity the intent names and takes it to resumed, then prints its screen. */
	private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
		// The class is loaded by name, so any activity the app starts can be built without being
		// known here. asSubclass fails at once if the class is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, post-create, resume and visible in one
		// call.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		// Runs the work posted during startup before the screen is printed.
		ShadowLooper.idleMainLooper();
		show(controller.get());
		return controller;
	}

	private static void show(Activity activity) {
		// An activity that finished itself, such as one that only forwards, is marked as finishing
		// in the printout.
		System.out.println("Screen " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : "") + ":");
		print(activity.getWindow().getDecorView());
	}

	/** The texts of the shown views, in the order they are laid out. */
	private static void print(View view) {
		// Skips views that are hidden or entirely off screen. Children of a hidden group are
		// hidden too, so the walk stops there.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Newlines are flattened so that each text stays on one output line.
			System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			// Children are visited depth-first in index order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void screenshot(Activity activity, String file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Sized to the decor view after layout; a width or height of zero would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the whole view tree offscreen. Real pixels come out only because the class uses
		// native graphics mode.
		decor.draw(new Canvas(bitmap));
		// The target directory must already exist, because FileOutputStream does not create
		// directories.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}
}
