/*
 * Request for the app configuration: one GetAppConfigRequest, created together with the outer
 * object, carries the app version, the phone id and a position as latitude and longitude.
 */
package com.ixbenix.ta.android.json;

public class AppConfigRequest {

    private GetAppConfigRequest get_app_config_request = new GetAppConfigRequest();

    public void setGet_app_config_request(GetAppConfigRequest get_app_config_request) {
        this.get_app_config_request = get_app_config_request;
    }

    public GetAppConfigRequest getGet_app_config_request() {
        return get_app_config_request;
    }

    /**
     * Non-static inner class. The coordinates are primitive doubles, so they read 0.0 until set,
     * which cannot be told apart from a real zero coordinate.
     */
    public class GetAppConfigRequest{
        String app_version;
        String phone_id;
        double latitude;
        double longitude;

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

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }
    }
}
