/*
 * A plain holder of public mutable fields, all set in one constructor call. The magnitude is
 * stored as given, not computed here from the three axes.
 */
package com.ixnoria.context.internal;

/**
 * One accelerometer reading (time in ms, axes and magnitude in m/s^2) with the last proximity value.
 */
public class SensorReading {
    public long time;
    public float accelX;
    public float accelY;
    public float accelZ;
    public float accelMagnitude;
    public float proximity;

    public SensorReading(long time, float accelX, float accelY, float accelZ, float accelMagnitude, float proximity) {
        this.time = time;
        this.accelX = accelX;
        this.accelY = accelY;
        this.accelZ = accelZ;
        this.accelMagnitude = accelMagnitude;
        this.proximity = proximity;
    }
}
