/*
 * Banner ad data: the image address to show, the address to open, and a numeric ad id.
 */
package com.ixbenix.ta.android.json;

public class BannerAdResponse {

    private String ad_destination_url;
    private String ad_image_url;
    /**
     * Primitive long, so it reads 0 until set; ClickBannerAdRequest carries an ad_id of the same
     * type.
     */
    private long ad_id;
    public void setAd_image_url(String add_image_url) {
        this.ad_image_url = add_image_url;
    }
    public String getAd_image_url() {
        return ad_image_url;
    }
    public void setAd_destination_url(String ad_destination_url) {
        this.ad_destination_url = ad_destination_url;
    }
    public String getAd_destination_url() {
        return ad_destination_url;
    }
    public void setAd_id(long ad_id) {
        this.ad_id = ad_id;
    }
    public long getAd_id() {
        return ad_id;
    }
}
