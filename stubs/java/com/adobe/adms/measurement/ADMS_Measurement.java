package com.adobe.adms.measurement;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Adobe's ADMS_Measurement (Omniture SiteCatalyst library), which no package
 * registry serves. It keeps the variables that the app sets, as the real one does, and on track()
 * logs the hit that the real one would send to the tracking server; it sends nothing.
 */
public class ADMS_Measurement {
    private static final String TAG = "ADMS_Measurement";
    private static ADMS_Measurement sharedInstance;

    private final Map<Integer, String> props = new HashMap<Integer, String>();
    private final Map<Integer, String> evars = new HashMap<Integer, String>();
    private String channel;
    private String events;
    private String reportSuiteIds;
    private String trackingServer;

    /**
     * Unlike the real library, which needs the context to set itself up, this stub ignores the
     * argument and returns the same lazily made instance as the no-argument form.
     */
    public static synchronized ADMS_Measurement sharedInstance(Context context) {
        return sharedInstance();
    }

    public static synchronized ADMS_Measurement sharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new ADMS_Measurement();
        }
        return sharedInstance;
    }

    public void configureMeasurement(String reportSuiteIds, String trackingServer) {
        this.reportSuiteIds = reportSuiteIds;
        this.trackingServer = trackingServer;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setEvents(String events) {
        this.events = events;
    }

    public void setProp(int number, String value) {
        props.put(number, value);
    }

    public String getProp(int number) {
        return props.get(number);
    }

    public void setEvar(int number, String value) {
        evars.put(number, value);
    }

    public void clearVars() {
        props.clear();
        evars.clear();
        channel = null;
        events = null;
    }

    public void track() {
        Log.d(TAG, "hit for " + reportSuiteIds + " at " + trackingServer + ": channel=" + channel
                + " events=" + events + " props=" + props + " evars=" + evars);
    }
}
