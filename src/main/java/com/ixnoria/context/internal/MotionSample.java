/*
 * Holds one speed sample in plain mutable public fields. toString prints them as
 * "(speed,time,duration)", for example (1.5,1400000000,30).
 */
package com.ixnoria.context.internal;

/**
 * One speed sample: the speed in m/s, its log time in UTC seconds and the seconds it stands for.
 */
public class MotionSample {
    public float speed;
    public long time;
    public int duration;

    public MotionSample(float speed, long time, int duration) {
        this.speed = speed;
        this.time = time;
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "(" + speed + "," + time + "," + duration + ")";
    }
}
