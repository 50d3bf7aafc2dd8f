/*
 * Data for one camera station: its own id, the highway it is on, a latitude and longitude,
 * location and town text, a provider, slug and station designation, a PTZ flag, a zoom level and
 * three time strings. The times are kept as raw strings with no parsing or format check, and the
 * class does nothing but store values.
 */
package com.ixbenix.ta.android.json;

public class CameraStation {

    private String created_at;
    /**
     * highway_id is an int and highway_number is text; nothing here keeps the two in step.
     */
    private int highway_id;
    private String highway_number;
    private int id;
    private String image_time;
    /**
     * Coordinates are primitive doubles and read 0.0 until set, so an unset position looks like a
     * real one at zero.
     */
    private double latitude;
    private String location;
    private double longitude;
    private String provider;
    private boolean ptz_camera;
    private String slug;
    private String station_designation;
    private String town;
    private String updated_at;
    /**
     * Like id and highway_id, reads 0 until set; ptz_camera likewise reads false.
     */
    private int zoom_level;
    public String getCreated_at() {
        return created_at;
    }
    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
    public int getHighway_id() {
        return highway_id;
    }
    public void setHighway_id(int highway_id) {
        this.highway_id = highway_id;
    }
    public String getHighway_number() {
        return highway_number;
    }
    public void setHighway_number(String highway_number) {
        this.highway_number = highway_number;
    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getImage_time() {
        return image_time;
    }
    public void setImage_time(String image_time) {
        this.image_time = image_time;
    }
    public double getLatitude() {
        return latitude;
    }
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public String getLocation() {
        return location;
    }
    public void setLocation(String location) {
        this.location = location;
    }
    public double getLongitude() {
        return longitude;
    }
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    public String getProvider() {
        return provider;
    }
    public void setProvider(String provider) {
        this.provider = provider;
    }
    public boolean isPtz_camera() {
        return ptz_camera;
    }
    public void setPtz_camera(boolean ptz_camera) {
        this.ptz_camera = ptz_camera;
    }
    public String getSlug() {
        return slug;
    }
    public void setSlug(String slug) {
        this.slug = slug;
    }
    public String getStation_designation() {
        return station_designation;
    }
    public void setStation_designation(String station_designation) {
        this.station_designation = station_designation;
    }
    public String getTown() {
        return town;
    }
    public void setTown(String town) {
        this.town = town;
    }
    public String getUpdated_at() {
        return updated_at;
    }
    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
    public int getZoom_level() {
        return zoom_level;
    }
    public void setZoom_level(int zoom_level) {
        this.zoom_level = zoom_level;
    }
}
