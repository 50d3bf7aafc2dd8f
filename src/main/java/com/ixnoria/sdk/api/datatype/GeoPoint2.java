package com.ixnoria.sdk.api.datatype;

public class GeoPoint2 {
    private double latitude;
    private double longitude;

    public GeoPoint2(final double lat, final double lon){
        this.latitude = lat;
        this.longitude = lon;
    }

    /**
     * @return the latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * @param latitude
     *            the latitude to set
     */
    public void setLatitude(final double latitude) {
        this.latitude = latitude;
    }

    /**
     * @return the longitude
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * @param longitude
     *            the longitude to set
     */
    public void setLongitude(final double longitude) {
        this.longitude = longitude;
    }

    /**
     * Compares the exact double values with no tolerance, so points a rounding step apart count as
     * different. A null argument throws NullPointerException.
     */
    public boolean isSameLocation(final GeoPoint2 loc) {
        return (this.longitude == loc.longitude && this.latitude == loc.latitude);
    }

}
