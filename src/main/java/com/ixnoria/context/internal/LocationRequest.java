/*
 * Collects the settings of one raw-data upload series through a chained builder and freezes them
 * into an immutable request, which RawDataManager reads directly through the package-private
 * fields. Each setter returns the builder, so calls can be chained in any order. build() copies
 * the values as they stand, so later builder calls leave requests already built unchanged. Unset
 * values keep their defaults: caller APPLICATION, not repeating, normal priority and zero for all
 * three times.
 */
package com.ixnoria.context.internal;

/**
 * A schedule of raw data uploads: who asked, from when, how often and until when (times on the
 * elapsedRealtime clock, in milliseconds).
 */
public final class LocationRequest {

    public static class LocationRequestBuilder {
        private RawDataManager.CallerType callerType = RawDataManager.CallerType.APPLICATION;
        private boolean repeating;
        private boolean highPriority;
        private long startTime;
        private long interval;
        private long endTime;

        public LocationRequestBuilder setCallerType(RawDataManager.CallerType callerType) {
            this.callerType = callerType;
            return this;
        }

        /**
         * Nothing here clears the flag again, so every later build() from this builder is
         * repeating.
         */
        public LocationRequestBuilder setRepeating() {
            this.repeating = true;
            return this;
        }

        public LocationRequestBuilder setHighPriority() {
            this.highPriority = true;
            return this;
        }

        public LocationRequestBuilder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public LocationRequestBuilder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public LocationRequestBuilder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(this);
        }
    }

    /**
     * runRepeatingUpload uses these fields: startTime sets the first alarm, interval is added to
     * the current elapsedRealtime to get the next alarm, and the series stops once that next time
     * reaches endTime.
     */
    final RawDataManager.CallerType callerType;
    final boolean repeating;
    final boolean highPriority;
    final long startTime;
    final long interval;
    final long endTime;

    private LocationRequest(LocationRequestBuilder builder) {
        this.callerType = builder.callerType;
        this.repeating = builder.repeating;
        this.highPriority = builder.highPriority;
        this.startTime = builder.startTime;
        this.interval = builder.interval;
        this.endTime = builder.endTime;
    }
}
