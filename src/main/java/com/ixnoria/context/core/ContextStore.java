/*
 * Keeps process-wide context state in static fields behind the class lock, so any thread may
 * publish or read it. Events queue in arrival order and are capped, so the oldest ones drop out
 * first. Producers call addEvent and consumers drain with pollEvent, which adds the time field.
 * isTopEvent looks only at the newest entry and leaves out the time, so callers can avoid queuing
 * the same event twice in a row.
 */
package com.ixnoria.context.core;

import com.ixnoria.sdk.api.datatype.GeoPoint2;

import java.util.LinkedList;

/**
 * Holds the published centroid and arrival point, and a short queue of context events; each
 * location row takes the oldest event, as "KEY,time[,value]".
 */
public class ContextStore {

    /**
     * The constant names are the key strings: the enum overloads of addEvent store key.name().
     * HTTP_GET and HTTP_POST are plain strings, so they go through the String overload.
     */
    public enum ContextKeys {
        E, B, PA, BNP, WIG, BNPT, ARRIVAL, DEPARTURE, USER_STAY, SWSD, PR, AM, CONNECTIVITY, LM, LP, WI;

        public static final String HTTP_GET = "HTTP_GET";
        public static final String HTTP_POST = "HTTP_POST";
    }

    private static final int MAX_EVENTS = 50;

    // (0,0) stands for "not published yet"; callers read the points without a null check.
    private static GeoPoint2 centroid = new GeoPoint2(0, 0);
    private static GeoPoint2 arrivalPoint = new GeoPoint2(0, 0);

    /**
     * Each entry is {key, time as decimal text, value or null}.
     */
    private static final LinkedList<String[]> events = new LinkedList<String[]>();

    public static synchronized GeoPoint2 getCentroid() {
        return centroid;
    }

    public static synchronized void setCentroid(GeoPoint2 point) {
        centroid = point;
    }

    public static synchronized GeoPoint2 getArrivalPoint() {
        return arrivalPoint;
    }

    public static synchronized void setArrivalPoint(GeoPoint2 point) {
        arrivalPoint = point;
    }

    public static void addEvent(long time, ContextKeys key) {
        addEvent(time, key.name(), null);
    }

    public static void addEvent(long time, ContextKeys key, String value) {
        addEvent(time, key.name(), value);
    }

    /**
     * When a 51st event is added, the oldest one is dropped, so the queue never holds more than
     * 50.
     */
    public static synchronized void addEvent(long time, String key, String value) {
        events.addLast(new String[] {key, Long.toString(time), value});
        while (events.size() > MAX_EVENTS) events.removeFirst();
    }

    /**
     * Whether the newest event is the given one, written "KEY" or "KEY,value".
     */
    public static synchronized boolean isTopEvent(String event) {
        if (events.isEmpty()) return false;
        String[] e = events.getLast();
        // The time is not compared: after addEvent(1000, "ARRIVAL", "x") the top event matches
        // "ARRIVAL,x", and after addEvent(1000, "ARRIVAL", null) it matches "ARRIVAL".
        return event.equals(e[2] == null ? e[0] : e[0] + "," + e[2]);
    }

    /**
     * Removes and returns the oldest event, or null when there is none.
     */
    public static synchronized String pollEvent() {
        String[] e = events.pollFirst();
        if (e == null) return null;
        // For key ARRIVAL at time 1000, this gives "ARRIVAL,1000", or "ARRIVAL,1000,x" when the
        // value is "x".
        return e[2] == null ? e[0] + "," + e[1] : e[0] + "," + e[1] + "," + e[2];
    }
}
