/*
 * Holds a route as a point count and a points vector string.
 */
package com.ixbenix.ta.android.json;

public class CustomRoute {


    /**
     * Set separately from pointsVector; nothing here checks that the count matches the string's
     * contents.
     */
    private int pointsCount;
    private String pointsVector;
    public int getPointsCount() {
        return pointsCount;
    }

    public void setPointsCount(int pointsCount) {
        this.pointsCount = pointsCount;
    }
    public String getPointsVector() {
        return pointsVector;
    }

    public void setPointsVector(String pointsVector) {
        this.pointsVector = pointsVector;
    }

}
