/*
 * Keeps the current way points in one lazily created, app-wide list. The constructor starts it
 * empty, and getWayPoints returns that live list. setWayPoints replaces the list by reference, so
 * passing null leaves getWayPoints returning null.
 */
package com.ixbenix.ta.android.cache;

import com.ixbenix.ta.android.json.WayPoints;

import java.util.ArrayList;

/**
 * Store current way points, singleton
 */
public class CurrentWayPoints {
    private static CurrentWayPoints instance;
    private ArrayList<WayPoints> wayPoints;

    private CurrentWayPoints(){
        setWayPoints(new ArrayList<WayPoints>());
    }

    public static CurrentWayPoints getInstance() {
        if (instance == null) { 
            instance = new CurrentWayPoints();
        }
        return instance;
    }

    public ArrayList<WayPoints> getWayPoints() {
        return wayPoints;
    }

    public void setWayPoints(ArrayList<WayPoints> wayPoints) {
        this.wayPoints = wayPoints;
    }
}
