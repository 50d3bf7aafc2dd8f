/*
 * Result of adding a route profile: an error message, or the new profile's id and name, plus an
 * array of Point values stored exactly as given.
 */
package com.ixbenix.ta.android.json;

public class AddRouteProfileResponse {
    private String error_msg;
    private String profile_Id;
    private String profile_name;

    private Point[] sortedPoints;

    public String getProfile_Id() {
        return profile_Id;
    }

    public void setProfile_Id(String profile_Id) {
        this.profile_Id = profile_Id;
    }


    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    /**
     * True only for a non-null, non-empty message: null gives false, "" gives false, "not found"
     * gives true; a message of only spaces also counts as an error.
     */
    public boolean hasError() {
        return ! (error_msg == null || "".equals(error_msg));
    }

    public String getProfile_name() {
        return profile_name;
    }

    public void setProfile_name(String profile_name) {
        this.profile_name = profile_name;
    }

    public Point[] getSortedPoints() {
        return sortedPoints;
    }

    public void setSortedPoints(Point[] sortedPoints) {
        this.sortedPoints = sortedPoints;
    }

    
}
