/*
 * A lazily created process-wide instance that logs each place event and then broadcasts an intent
 * through IntentBroadcaster. Arrivals and departures share the potential-user-stay action and
 * differ only in the event-type extra. A user stay sends the user-stay action with the update
 * event type.
 */
package com.ixnoria.context.internal;

import android.content.Intent;

import com.ixnoria.context.api.AcxIntents;
import com.ixnoria.context.api.model.AcxUserStay;

/**
 * Logs arrivals, departures and user stays, and tells the host app of each through the
 * AcxIntents user-stay actions.
 */
public class PlaceRecorder {

    private static final String TAG = PlaceRecorder.class.getSimpleName();

    private static PlaceRecorder instance;

    public static synchronized PlaceRecorder getInstance() {
        if (instance == null) {
            instance = new PlaceRecorder();
        }
        return instance;
    }

    /**
     * The coordinates go only into the log line; the broadcast carries just the event type.
     */
    public void recordArrival(double lat, double lng) {
        LogFileWriter.logWithThread(TAG, "[realtime] arrival at " + lat + "," + lng);
        sendPotentialUserStay(AcxIntents.EXTRA_POTENTIAL_USERSTAY_EVENT_TYPE_ARRIVAL);
    }

    public void recordDeparture(double lat, double lng) {
        LogFileWriter.logWithThread(TAG, "[realtime] departure from " + lat + "," + lng);
        sendPotentialUserStay(AcxIntents.EXTRA_POTENTIAL_USERSTAY_EVENT_TYPE_DEPARTURE);
    }

    public void recordUserStay(AcxUserStay userStay) {
        // userStay must not be null, because its id is read for the log line.
        LogFileWriter.logWithThread(TAG, "[realtime] user stay " + userStay.getId());
        Intent intent = new Intent(AcxIntents.ACTION_USERSTAY);
        intent.putExtra(AcxIntents.EXTRA_USERSTAY_EVENT_TYPE, AcxIntents.EXTRA_USERSTAY_EVENT_TYPE_UPDATE);
        IntentBroadcaster.getInstance().broadcast(intent);
    }

    private void sendPotentialUserStay(int eventType) {
        Intent intent = new Intent(AcxIntents.ACTION_POTENTIAL_USERSTAY);
        intent.putExtra(AcxIntents.EXTRA_POTENTIAL_USERSTAY_EVENT_TYPE, eventType);
        IntentBroadcaster.getInstance().broadcast(intent);
    }
}
