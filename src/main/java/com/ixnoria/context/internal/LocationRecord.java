/*
 * Raw rows are assembled with the builder, which sets optional fields to defaults, then frozen
 * into this immutable record. Getters delegate to the row, and toJson flattens the row and the
 * extra state into one object. The row stays package-visible so LocationHolder can take it.
 */
package com.ixnoria.context.internal;

import com.ixnoria.context.core.CoreInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One raw row as stored and uploaded: a location row with the state that came with it (reasons,
 * battery, wifi scan, motion, client state, event).
 */
public final class LocationRecord implements JsonSerializable {

    /**
     * Fields never set keep these defaults: reason2, current and battery are -1, wifi and motion
     * are empty strings, reasonCode, thread and clientState are 0, and event is null.
     */
    public static class LocationRecordBuilder {
        private final LocationRow row;
        private int reasonCode;
        private int reason2 = -1;
        private int thread;
        private int electricCurrent = -1;
        private int batteryLevel = -1;
        private String wifi = "";
        private String motion = "";
        private int clientState;
        private String event;

        /**
         * Nothing checks the row, so a null row fails later in the getters and in toJson.
         */
        public LocationRecordBuilder(LocationRow row) {
            this.row = row;
        }

        public LocationRecordBuilder setReasonCode(int reasonCode) {
            this.reasonCode = reasonCode;
            return this;
        }

        public LocationRecordBuilder setReason2(int reason2) {
            this.reason2 = reason2;
            return this;
        }

        public LocationRecordBuilder setThread(int thread) {
            this.thread = thread;
            return this;
        }

        public LocationRecordBuilder setElectricCurrent(int electricCurrent) {
            this.electricCurrent = electricCurrent;
            return this;
        }

        public LocationRecordBuilder setBatteryLevel(int batteryLevel) {
            this.batteryLevel = batteryLevel;
            return this;
        }

        public LocationRecordBuilder setWifi(String wifi) {
            this.wifi = wifi;
            return this;
        }

        public LocationRecordBuilder setMotion(String motion) {
            this.motion = motion;
            return this;
        }

        public LocationRecordBuilder setClientState(int clientState) {
            this.clientState = clientState;
            return this;
        }

        public LocationRecordBuilder setEvent(String event) {
            this.event = event;
            return this;
        }

        public LocationRecord build() {
            return new LocationRecord(this);
        }
    }

    /**
     * Package-visible so LocationHolder can read the row directly.
     */
    final LocationRow row;
    private final int reasonCode;
    private final int reason2;
    private final int thread;
    private final int electricCurrent;
    private final int batteryLevel;
    private final String wifi;
    private final String motion;
    private final int clientState;
    private final String event;

    private LocationRecord(LocationRecordBuilder builder) {
        this.row = builder.row;
        this.reasonCode = builder.reasonCode;
        this.reason2 = builder.reason2;
        this.thread = builder.thread;
        this.electricCurrent = builder.electricCurrent;
        this.batteryLevel = builder.batteryLevel;
        this.wifi = builder.wifi;
        this.motion = builder.motion;
        this.clientState = builder.clientState;
        this.event = builder.event;
    }

    public int getLocType() {
        return row.getLocationType();
    }

    public long getLogTime() {
        return row.getLogTimeInUtcSeconds();
    }

    public int getLatE6() {
        return row.getLatE6();
    }

    public int getLngE6() {
        return row.getLonE6();
    }

    public int getAccuracyE3() {
        return row.getAccuracyE3();
    }

    public int getSpeedE3() {
        return row.getSpeedE3();
    }

    public CoreInfo.ServiceState getGpsState() {
        return row.getGpsState();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jObj = new JSONObject();
        jObj.put("type", row.getLocationType());
        jObj.put("log_time", row.getLogTimeInUtcSeconds());
        jObj.put("sample_time", row.getSampleTimeInUtcSeconds());
        jObj.put("lat_e6", row.getLatE6());
        jObj.put("lng_e6", row.getLonE6());
        jObj.put("accuracy_e3", row.getAccuracyE3());
        jObj.put("speed_e3", row.getSpeedE3());
        // A row with no GPS state is written as 0, not left out.
        jObj.put("gps_state", row.getGpsState() == null ? 0 : row.getGpsState().getValue());
        jObj.put("reason", reasonCode);
        jObj.put("reason2", reason2);
        jObj.put("thread", thread);
        jObj.put("current", electricCurrent);
        jObj.put("battery", batteryLevel);
        // Passing null to setWifi or setMotion drops that key from the JSON, since put removes a
        // key whose value is null.
        jObj.put("wifi", wifi);
        jObj.put("motion", motion);
        jObj.put("client_state", clientState);
        // Without an event the key is left out.
        if (event != null) {
            jObj.put("event", event);
        }
        return jObj;
    }

    @Override
    public String toString() {
        // Shows only log time, coordinates and reason code, enough to tell rows apart in logs.
        return "LocationRecord(" + getLogTime() + "," + getLatE6() + "," + getLngE6() + "," + reasonCode + ")";
    }
}
