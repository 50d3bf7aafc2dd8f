/*
 * One camera record that refers to its station twice: through the embedded CameraStation object
 * and through camera_station_id. The setters update each one on its own, so nothing checks that
 * the id matches the embedded station's id. The three time fields are plain strings.
 */
package com.ixbenix.ta.android.json;

public class Cameras {

    private String cached_name;
    /**
     * Null until set, so reading station fields through getCamera_station() needs a null check.
     */
    private CameraStation camera_station;
    private int camera_station_id;
    private String created_at;
    private int id;
    private String name;
    private String taken_at;
    private String updated_at;

    public String getCached_name() {
        return cached_name;
    }
    public void setCached_name(String cached_name) {
        this.cached_name = cached_name;
    }
    public int getCamera_station_id() {
        return camera_station_id;
    }
    public void setCamera_station_id(int camera_station_id) {
        this.camera_station_id = camera_station_id;
    }
    public String getCreated_at() {
        return created_at;
    }
    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getTaken_at() {
        return taken_at;
    }
    public void setTaken_at(String taken_at) {
        this.taken_at = taken_at;
    }
    public String getUpdated_at() {
        return updated_at;
    }
    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
    public CameraStation getCamera_station() {
        return camera_station;
    }
    public void setCamera_station(CameraStation camera_station) {
        this.camera_station = camera_station;
    }
}
