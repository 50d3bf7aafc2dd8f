/*
 * Immutable record of one location sample, made through the nested Builder. The Builder starts
 * every field at zero with GPS state ON, and callers override fields one by one. build copies the
 * builder's values into final fields, so changing the builder afterwards does not alter rows
 * already built. LocationCache creates these rows from LocationRecord data and filters them by log
 * time and location type.
 */
package com.ixnoria.context.internal;

import com.ixnoria.context.core.CoreInfo;

public final class LocationRow {

    /**
     * Shared row with location type 0 and every Builder default, including GPS state ON.
     */
    public static final LocationRow DEFAULT = new Builder(0).build();

    /**
     * Each setter returns the same builder so calls can be chained; the location type is fixed
     * when the builder is constructed and has no setter.
     */
    public static class Builder {

        private final int locationType;
        private long logTimeInUtcSeconds;
        private long sampleTimeInUtcSeconds;
        private int latE6;
        private int lonE6;
        private int accuracyE3;
        private int speedE3;
        private CoreInfo.ServiceState gpsState;

        public Builder(int locationType) {
            this.logTimeInUtcSeconds = 0;
            this.sampleTimeInUtcSeconds = 0;
            this.latE6 = 0;
            this.lonE6 = 0;
            this.accuracyE3 = 0;
            this.speedE3 = 0;
            // Rows report ON unless setGpsState is given another value.
            this.gpsState = CoreInfo.ServiceState.ON;
            this.locationType = locationType;
        }

        public Builder setLogTimeInUtcSeconds(long logTimeInUtcSeconds) {
            this.logTimeInUtcSeconds = logTimeInUtcSeconds;
            return this;
        }

        public Builder setSampleTimeInUtcSeconds(long sampleTimeInUtcSeconds) {
            this.sampleTimeInUtcSeconds = sampleTimeInUtcSeconds;
            return this;
        }

        public Builder setLatE6(int latE6) {
            this.latE6 = latE6;
            return this;
        }

        public Builder setLonE6(int lonE6) {
            this.lonE6 = lonE6;
            return this;
        }

        public Builder setAccuracyE3(int accuracyE3) {
            this.accuracyE3 = accuracyE3;
            return this;
        }

        public Builder setSpeedE3(int speedE3) {
            this.speedE3 = speedE3;
            return this;
        }

        public Builder setGpsState(CoreInfo.ServiceState gpsState) {
            this.gpsState = gpsState;
            return this;
        }

        public LocationRow build() {
            return new LocationRow(this);
        }
    }

    private final int locationType;
    private final long logTimeInUtcSeconds;
    private final long sampleTimeInUtcSeconds;
    private final int latE6;
    private final int lonE6;
    private final int accuracyE3;
    private final int speedE3;
    private final CoreInfo.ServiceState gpsState;

    /**
     * Private, so a row can only be created through Builder.build.
     */
    private LocationRow(Builder builder) {
        this.locationType = builder.locationType;
        this.logTimeInUtcSeconds = builder.logTimeInUtcSeconds;
        this.sampleTimeInUtcSeconds = builder.sampleTimeInUtcSeconds;
        this.latE6 = builder.latE6;
        this.lonE6 = builder.lonE6;
        this.accuracyE3 = builder.accuracyE3;
        this.speedE3 = builder.speedE3;
        this.gpsState = builder.gpsState;
    }

    public int getLocationType() {
        return locationType;
    }

    public long getLogTimeInUtcSeconds() {
        return logTimeInUtcSeconds;
    }

    public long getSampleTimeInUtcSeconds() {
        return sampleTimeInUtcSeconds;
    }

    public int getLatE6() {
        return latE6;
    }

    public int getLonE6() {
        return lonE6;
    }

    public int getAccuracyE3() {
        return accuracyE3;
    }

    public int getSpeedE3() {
        return speedE3;
    }

    public CoreInfo.ServiceState getGpsState() {
        return gpsState;
    }
}
