/*
 * Flat request for a bus alert with six string fields: app version, phone id, agency id, transit
 * mode, stop tag and vehicle. Unlike the wrapped request types beside it, this class has no inner
 * object, so its fields sit at the top level.
 */
package com.ixbenix.ta.android.json;

public class BusAlertRequest {
    private String app_version;
    private String phone_id;
    private String agency_id;
    private String transit_mode;
    private String transit_stop_tag;
    private String vehicle;

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getPhone_id() {
        return phone_id;
    }

    public void setPhone_id(String phone_id) {
        this.phone_id = phone_id;
    }

    public String getAgency_id() {
        return agency_id;
    }

    public void setAgency_id(String agency_id) {
        this.agency_id = agency_id;
    }

    public String getTransit_mode() {
        return transit_mode;
    }

    public void setTransit_mode(String transit_mode) {
        this.transit_mode = transit_mode;
    }

    public String getTransit_stop_tag() {
        return transit_stop_tag;
    }

    public void setTransit_stop_tag(String transit_stop_tag) {
        this.transit_stop_tag = transit_stop_tag;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * Prints every field in declaration order inside single quotes; unset fields appear as 'null',
     * e.g. BusAlertRequest{app_version='null', ...}. Quotes inside a value are not escaped.
     */
    @Override
    public String toString() {
        return "BusAlertRequest{" +
                "app_version='" + app_version + '\'' +
                ", phone_id='" + phone_id + '\'' +
                ", agency_id='" + agency_id + '\'' +
                ", transit_mode='" + transit_mode + '\'' +
                ", transit_stop_tag='" + transit_stop_tag + '\'' +
                ", vehicle='" + vehicle + '\'' +
                '}';
    }
}
