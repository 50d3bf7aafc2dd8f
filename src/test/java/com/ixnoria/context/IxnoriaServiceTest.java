/*
 * Drives the app with its location SDK end to end on Robolectric's clock. The flow covers sign-in
 * at start, the service started through the Settings tick, a stay found from simulated fixes and
 * uploaded by its alarm, the server's place statistics and home suggestion, and the user's
 * corrections to the stay. A ContextServer, opened from the app's own configuration file, answers
 * the SDK. Blocking helpers tie the steps together: waitFor polls a condition, call turns a
 * callback request into a result, and fixIn10s feeds one location and waits until the worker has
 * handled it.
 */
package com.ixnoria.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Message;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;

import com.ixbenix.ta.android.Constants;
import com.ixbenix.ta.android.R;
import com.ixbenix.ta.android.SettingsActivity;
import com.ixbenix.ta.android.TAConfigurations;
import com.ixnoria.context.api.AcxLocationManager;
import com.ixnoria.context.api.AcxPlaceManager;
import com.ixnoria.context.api.AcxServiceManager;
import com.ixnoria.context.api.AcxUserStayManager;
import com.ixnoria.context.api.model.AcxError;
import com.ixnoria.context.api.model.AcxImportantPlaceSuggestion;
import com.ixnoria.context.api.model.AcxImportantPlaces;
import com.ixnoria.context.api.model.AcxPlaceStatistics;
import com.ixnoria.context.api.model.AcxUserStay;
import com.ixnoria.context.api.model.internal.AcxDomain;
import com.ixnoria.context.core.AcxCoreService;
import com.ixnoria.stubserver.ContextServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The app with its location SDK, on Robolectric's clock, against the SDK's server stand-in at the
 * address of the app's settings. One flow, because the SDK lives as long as the process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.ixnoria", "com.ixbenix.ta.android"})
public class IxnoriaServiceTest {

    // One server for the class, started before the test's application signs in.
    private static ContextServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        Properties settings = new Properties();
        // The file is read from the source tree by a relative path, so the test must run from the
        // module directory.
        try (InputStream in = new FileInputStream("src/main/assets/configurations.properties")) {
            settings.load(in);
        }
        // The port, app id and key are the app's own settings, so the SDK's requests match what
        // the server accepts.
        server = new ContextServer(new URL(settings.getProperty("IxnoriaServerUrl")).getPort(),
                Integer.parseInt(settings.getProperty("IxnoriaAppId")), settings.getProperty("IxnoriaApiKey"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    // Makes up to 200 checks 25 ms apart in real time, about 5 s; the Robolectric clock is not
    // advanced here.
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("not within 5 s");
    }

    // Hands a callback to the request and blocks for its answer for up to 5 s. An error becomes an
    // AssertionError inside the future, so get throws an ExecutionException and the test fails; no
    // answer at all gives a TimeoutException.
    private static <T> T call(Consumer<AcxServiceManager.AcxServerCallback<T>> request) throws Exception {
        final CompletableFuture<T> result = new CompletableFuture<T>();
        request.accept(new AcxServiceManager.AcxServerCallback<T>() {
            @Override
            public void onError(AcxError error) {
                result.completeExceptionally(new AssertionError(error.getMessage()));
            }

            @Override
            public void onSuccess(T response) {
                result.complete(response);
            }
        });
        return result.get(5, TimeUnit.SECONDS);
    }

    /** A network fix 10 s after the last one, handed to the system's location service. */
    private static void fixIn10s(AcxCoreService service, double lat, double lng) throws InterruptedException {
        // Advancing the main looper first moves Robolectric's clock, so consecutive fixes are 10 s
        // apart and the time stamped below reflects that.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(30);
        l.setTime(ShadowSystem.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        // The fix reaches the service's listener on its worker thread, which queues it for itself.
        final CountDownLatch done = new CountDownLatch(1);
        // The first message runs after the listener's call; the second is queued behind the fix
        // the listener re-queued. So the latch opening means the fix has been handled.
        service.sendWorkerMessage(Message.obtain(null, () -> service.sendWorkerMessage(Message.obtain(null, done::countDown))));
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    // Drains started-service intents, keeping all it sees, until the latest one names the service
    // class; intents for other services are skipped. Returns that latest intent.
    private static Intent nextStarted(Application app, Class<?> service) throws InterruptedException {
        List<Intent> seen = new ArrayList<Intent>();
        waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedService();
            if (i != null) seen.add(i);
            return !seen.isEmpty() && service.getName().equals(seen.get(seen.size() - 1).getComponent().getClassName());
        });
        return seen.get(seen.size() - 1);
    }

    private static CheckBoxPreference tapIxnoriaEntry(SettingsActivity settings) {
        PreferenceScreen screen = settings.getPreferenceScreen();
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            Object item = screen.getRootAdapter().getItem(i);
            if (item instanceof CheckBoxPreference && settings.getString(R.string.Ixnoria_Service).equals(((CheckBoxPreference) item).getTitle())) {
                // A click at the adapter position toggles the checkbox as a tap on the list would,
                // and the preference is returned so its new state can be read.
                screen.onItemClick(null, null, i, 0);
                return (CheckBoxPreference) item;
            }
        }
        throw new AssertionError("no Ixnoria entry");
    }

    @Test
    public void theServiceTurnedOnTakesFixesUploadsAStayThatTheServerAnswersWithAndTurnsOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions are granted so the service may listen to the location manager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The app signed its user in at its start and keeps the uid.
        waitFor(() -> Constants.serviceManager.isSignedIn());
        waitFor(() -> !TAConfigurations.getConfigurations().getString(Constants.PREF_KEY_UID, "").isEmpty());
        assertEquals(Constants.serviceManager.getIxnoriaUid(), TAConfigurations.getConfigurations().getString(Constants.PREF_KEY_UID, ""));
        assertEquals(AcxDomain.DEV, Constants.serviceManager.getServiceDomain());

        // Arrivals and departures, recorded in the order the SDK reports them.
        final List<String> events = new ArrayList<String>();
        Constants.serviceManager.getLocationManager().requestPotentialUserStayUpdates(new AcxLocationManager.AcxPotentialUserStayCallback() {
            @Override
            public void onArrival(double latitude, double longitude) {
                events.add("arrival");
            }

            @Override
            public void onDeparture(double latitude, double longitude) {
                events.add("departure");
            }
        });

        // With the feature on, the app's next start (its user still signed in) starts the service,
        // as the Settings entry's tick, on by default, says.
        TAConfigurations.setBoolean("EnableFeatureIxnoria", true);
        // Running onCreate again stands for the app's next start, which now sees the feature
        // turned on.
        app.onCreate();
        // The service is built from the very intent the app started.
        ServiceController<AcxCoreService> controller = Robolectric.buildService(AcxCoreService.class, nextStarted(app, AcxCoreService.class));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The service is created and started by hand, since Robolectric does not run a started
        // service by itself.
        AcxCoreService service = controller.create().startCommand(0, 1).get();
        assertTrue(Constants.serviceManager.isContextServiceOn());

        for (int i = 0; i < 27; i++) {
            // 27 fixes over 270 s cycle through 43.6500, 43.6502 and 43.6504, about 22 m apart;
            // their mean, 43.6502, is the stay's latitude checked later.
            fixIn10s(service, 43.6500 + (i % 3) * 0.0002, -79.3800);
        }
        assertEquals("[arrival]", events.toString());
        // The arrival's upload is due 135 s after it: the alarm goes off.
        ShadowAlarmManager.ScheduledAlarm upload = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // By now the shadow clock has passed the alarm's time, so firing its PendingIntent by hand
        // stands in for the system.
        assertTrue(upload.triggerAtTime <= SystemClock.elapsedRealtime());
        upload.operation.send();
        // Runs what the alarm's delivery queued on the main looper.
        ShadowLooper.idleMainLooper();
        waitFor(() -> stays().size() == 1);
        // The stay is on the server but still open.
        assertTrue(!stays().get(0).isEnded());

        for (int i = 0; i < 3; i++) {
            // Fixes at 43.6600 to 43.6620, over 1 km north of the stay, bring the departure.
            fixIn10s(service, 43.6600 + i * 0.001, -79.3800);
        }
        assertEquals("[arrival, departure]", events.toString());
        // An explicit upload sends the ended stay, which the server then reports as ended.
        IxnoriaServiceTest.<Void>call(cb -> Constants.serviceManager.uploadContextData(cb));
        List<AcxUserStay> stays = stays();
        assertEquals(1, stays.size());
        assertTrue(stays.get(0).isEnded());
        // Latitude comes in millionths of a degree: 43650200 gives 43.6502, checked within 0.0002.
        assertEquals(43.6502, stays.get(0).getLatE6() / 1e6, 0.0002);

        // The stay's place, counted by the server: suggested as the home, which the user accepts.
        AcxPlaceManager places = Constants.serviceManager.getPlaceManager();
        List<AcxPlaceStatistics> top = IxnoriaServiceTest.<List<AcxPlaceStatistics>>call(cb -> places.fetchTopStayedPlaceStatisticsList(cb));
        assertEquals(1, top.size());
        assertEquals(stays.get(0).getId(), top.get(0).getLastUserStay().getId());
        List<AcxImportantPlaceSuggestion> suggested = IxnoriaServiceTest.<List<AcxImportantPlaceSuggestion>>call(cb -> places.fetchPendingImportantPlaceSuggestionList(cb));
        assertEquals(AcxImportantPlaceSuggestion.AcxImportantPlaceSuggestionType.HOME, suggested.get(0).getType());
        // Accepting names the suggested place Home; fetchImportantPlaces then lists it as home,
        // and no suggestion stays pending.
        IxnoriaServiceTest.<AcxImportantPlaceSuggestion>call(cb -> places.acceptImportantPlaceSuggestion(suggested.get(0), "Home", cb));
        AcxImportantPlaces important = IxnoriaServiceTest.<AcxImportantPlaces>call(cb -> places.fetchImportantPlaces(cb));
        assertEquals("Home", important.getHomeStatisticsList().get(0).getPlace().getName());
        assertTrue(IxnoriaServiceTest.<List<AcxImportantPlaceSuggestion>>call(cb -> places.fetchPendingImportantPlaceSuggestionList(cb)).isEmpty());

        // The user names the stay's place, then deletes the stay.
        AcxUserStayManager userStays = Constants.serviceManager.getUserStayManager();
        long stayId = stays.get(0).getId();
        // Correcting a stay gives it a selected place with the given name, address and position,
        // and a fresh fetch sees the change.
        assertEquals("Gym", IxnoriaServiceTest.<AcxUserStay>call(cb -> userStays.correctUserStay(stayId, "Gym", "1 Front St", 43.6502, -79.38, cb)).getSelectedPlace().getName());
        assertEquals("Gym", stays().get(0).getSelectedPlace().getName());
        IxnoriaServiceTest.<Void>call(cb -> userStays.deleteUserStay(stayId, cb));
        assertTrue(stays().isEmpty());

        // The entry cleared.
        assertTrue(!tapIxnoriaEntry(settings).isChecked());
        waitFor(() -> {
            Intent stopped = shadowOf(app).getNextStoppedService();
            return stopped != null && AcxCoreService.class.getName().equals(stopped.getComponent().getClassName());
        });
        // Destroying the controller runs the service's teardown, after which the manager reports
        // the service off.
        controller.destroy();
        assertTrue(!Constants.serviceManager.isContextServiceOn());
        // Ticked again, the service starts again.
        assertTrue(tapIxnoriaEntry(settings).isChecked());
        // A second tap ticks the entry again, and another start intent for the service must
        // appear.
        nextStarted(app, AcxCoreService.class);
    }

    // Fetches stays from time 1 up to now, so every stay counts. Checked failures become
    // AssertionError so the method can be used inside lambdas.
    private static List<AcxUserStay> stays() {
        try {
            return IxnoriaServiceTest.<List<AcxUserStay>>call(cb -> Constants.serviceManager.getUserStayManager().fetchUserStayList(1, System.currentTimeMillis(), cb));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
