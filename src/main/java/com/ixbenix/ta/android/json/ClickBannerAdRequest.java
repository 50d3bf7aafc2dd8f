/*
 * Request for a click on a banner ad: the outer object wraps one GetClickBannerAdRequest, created
 * together with it, holding the app version, the phone id, a position and the ad id.
 */
package com.ixbenix.ta.android.json;

public class ClickBannerAdRequest {
    private GetClickBannerAdRequest click_banner_ad_request = new GetClickBannerAdRequest();

    public void setClick_banner_ad_request(GetClickBannerAdRequest click_banner_ad_request) {
        this.click_banner_ad_request = click_banner_ad_request;
    }

    public GetClickBannerAdRequest getClick_banner_ad_request() {
        return click_banner_ad_request;
    }

    public class GetClickBannerAdRequest{
        private String app_version;
        private String phone_id;
        /**
         * lat and log are primitive doubles and read 0.0 until set.
         */
        private double lat;
        private double log;
        /**
         * Same long type as BannerAdResponse.getAd_id(), so that value can be copied across
         * unchanged.
         */
        private long ad_id;

        public void setApp_version(String app_version) {
            this.app_version = app_version;
        }

        public String getApp_version() {
            return app_version;
        }

        public void setPhone_id(String phone_id) {
            this.phone_id = phone_id;
        }

        public String getPhone_id() {
            return phone_id;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLat() {
            return lat;
        }

        public void setLog(double log) {
            this.log = log;
        }

        public double getLog() {
            return log;
        }

        public void setAd_id(long ad_id) {
            this.ad_id = ad_id;
        }

        public long getAd_id() {
            return ad_id;
        }
    }
}
