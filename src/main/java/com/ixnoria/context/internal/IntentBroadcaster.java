/*
 * init must run before getInstance, which otherwise returns null; each init replaces the instance.
 * The settings methods send ACTION_CHECK_SYSTEM_SETTINGS carrying one recommendation code.
 * broadcast limits every intent to the app's own package.
 */
package com.ixnoria.context.internal;

import android.content.Context;
import android.content.Intent;

import com.ixnoria.context.api.AcxIntents;

/**
 * Sends the SDK's intents (AcxIntents) to the host app.
 */
public class IntentBroadcaster {

    private static IntentBroadcaster instance;

    private final Context context;

    private IntentBroadcaster(Context context) {
        // The application context is kept so that the singleton never holds an Activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        instance = new IntentBroadcaster(context);
    }

    public static synchronized IntentBroadcaster getInstance() {
        return instance;
    }

    /**
     * Asks the host to have the user turn on the location providers the SDK needs.
     */
    public void sendSystemSettingsCheck() {
        sendSettingsCheck(AcxIntents.EXTRA_RECOMMENDED_SYSTEM_SETTINGS_ENABLE_GPS_AND_NETWORK);
    }

    /**
     * Asks the host to have the user turn on Wi-Fi, which the SDK recommends.
     */
    public void sendRecommendedSettingsCheck() {
        sendSettingsCheck(AcxIntents.EXTRA_RECOMMENDED_SYSTEM_SETTINGS_ENABLE_WIFI);
    }

    private void sendSettingsCheck(int recommendation) {
        Intent intent = new Intent(AcxIntents.ACTION_CHECK_SYSTEM_SETTINGS);
        intent.putExtra(AcxIntents.EXTRA_RECOMMENDED_SYSTEM_SETTINGS, recommendation);
        broadcast(intent);
    }

    void broadcast(Intent intent) {
        // Setting the package delivers the broadcast only to receivers in this app.
        intent.setPackage(context.getPackageName());
        LogFileWriter.logDebug("IntentBroadcaster", "[intent] send " + intent.getAction());
        context.sendBroadcast(intent);
    }
}
