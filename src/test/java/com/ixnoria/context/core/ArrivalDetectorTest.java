/*
 * Drives the single ArrivalDetector with network fixes spaced in time and checks two things: the
 * goodPointsCluster flag, and the callback names recorded by a potential-stay listener. Fixes
 * clustered within about 22 m should give one arrival once they span two minutes, and fixes about
 * a kilometre away should then give a departure. The core manager, listener, observer and service
 * are set up before the detector is fetched, because getInstance is given the service. Each fix
 * moves Robolectric's main looper, and with it the SDK's clock, forward by ten seconds, so fix
 * times and the detector's notion of now advance together.
 */
package com.ixnoria.context.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.ixnoria.context.api.AcxLocationManager;
import com.ixnoria.context.api.model.internal.AcxDomain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The SDK is instrumented so that its clock is Robolectric's, which the test moves on. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixnoria")
public class ArrivalDetectorTest {

    /**
     * Holds callback names in the order they arrive; comparing its whole string checks both how
     * many arrivals and departures there were and their order.
     */
    private final List<String> events = new ArrayList<String>();

    private static Location fixIn10s(double lat, double lng) {
        // Idles the looper first so that the fix's time, read just below, is the new clock value;
        // successive fixes are therefore exactly 10 s apart.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Location l = new Location("network");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(30);
        l.setTime(ShadowSystem.currentTimeMillis());
        return l;
    }

    @Test
    public void twoMinutesOfFixesAtOnePlaceAreAnArrivalAndThreeFarAwayADeparture() throws Exception {
        CoreServiceManager.initialize(RuntimeEnvironment.getApplication(), AcxDomain.NONE);  // no server: requests fail locally
        CoreServiceManager.getInstance().addPotentialStayListener(new AcxLocationManager.AcxPotentialUserStayCallback() {
            @Override
            public void onArrival(double latitude, double longitude) {
                events.add("arrival");
            }

            @Override
            public void onDeparture(double latitude, double longitude) {
                events.add("departure");
            }
        });
        ObserverRegistry.getInstance().addObserver(CoreServiceManager.getInstance().getLocationManager());
        AcxCoreService service = Robolectric.buildService(AcxCoreService.class).create().get();
        ArrivalDetector detector = ArrivalDetector.getInstance(service);

        // Twelve fixes cycle through three latitudes 0.0002 degrees (about 22 m) apart, at 10 s,
        // 20 s and so on up to 120 s of test time, so the first and last are 110 s apart.
        for (int i = 0; i < 12; i++) {
            detector.processLocation2(fixIn10s(43.6500 + (i % 3) * 0.0002, -79.3800), false);
        }
        assertFalse(AppFlags.goodPointsCluster.get());          // 110 s: not yet
        // This thirteenth fix lies among the cluster's points at 130 s, stretching the span to 120
        // s, which the test expects to be enough for an arrival.
        detector.processLocation2(fixIn10s(43.6501, -79.3801), false);
        assertTrue(AppFlags.goodPointsCluster.get());
        assertEquals("[arrival]", events.toString());

        // Three fixes 0.01 to 0.012 degrees of latitude (about 1.1 to 1.3 km) north of the
        // cluster, still 10 s apart.
        for (int i = 0; i < 3; i++) {
            detector.processLocation2(fixIn10s(43.6600 + i * 0.001, -79.3800), false);
        }
        assertFalse(AppFlags.goodPointsCluster.get());
        assertEquals("[arrival, departure]", events.toString());
        // Driving on, the speed estimated from the speedless network fixes counts as driving, enough
        // to turn the GPS off (OFF2); the service's own worker may switch it again at any time.
        detector.processLocation2(fixIn10s(43.6630, -79.3800), false);
        // Checked only as a lower bound, so extra state changes made elsewhere during the test do
        // not make it fail.
        assertTrue(AppFlags.stateCount > 2);
        service.shutdown();
    }
}
