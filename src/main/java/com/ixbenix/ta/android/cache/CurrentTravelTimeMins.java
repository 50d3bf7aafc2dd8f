/*
 * Holds the latest travel time in minutes, together with arrival and remaining time strings
 * derived from it, in one lazily created instance. setTravelTimeMins keeps all three in step.
 * Calling setArrivalTime or setRemainingTime directly changes one string without changing the
 * minutes.
 */
package com.ixbenix.ta.android.cache;

import com.ixbenix.ta.android.utilities.Utilities;

//Store the latest travel time in mins, with the derived arrival and remaining time
public class CurrentTravelTimeMins {
    private static CurrentTravelTimeMins instance;

    /**
     * Defaults to 0, and both strings are null until setTravelTimeMins or their own setters run.
     */
    private int travelTimeMins;
    private String arrivalTime;
    private String remainingTime;

    private CurrentTravelTimeMins(){

    }

    public static CurrentTravelTimeMins getInstance(){
        if(instance == null)
            instance = new CurrentTravelTimeMins();
        return instance;
    }

    public int getTravelTimeMins() {
        return travelTimeMins;
    }
    /**
     * Both strings are worked out once here from the new value, so they change only when this
     * method runs again.
     */
    public void setTravelTimeMins(int travelTimeMins) {
        this.travelTimeMins = travelTimeMins;
        String remainingTime = Utilities.getRemainingTime(travelTimeMins);
        String arrivalTime = Utilities.getArrivalTime(travelTimeMins);

        setArrivalTime(arrivalTime);
        setRemainingTime(remainingTime);
    }
    public String getArrivalTime() {
        return arrivalTime;
    }
    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }
    public String getRemainingTime() {
        return remainingTime;
    }
    public void setRemainingTime(String remainingTime) {
        this.remainingTime = remainingTime;
    }
}
