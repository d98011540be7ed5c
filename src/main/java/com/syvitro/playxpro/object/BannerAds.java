/*
 * Holds banner-ad settings from JSON: an enable flag stored as an int, a second value kept as
 * text, and a separate ads_banner_ktv_second value.
 */
package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

public class BannerAds {

    @SerializedName("enable")
    private int enable;
    @SerializedName("second")
    private String second;

    /**
     * Starts as "0". Gson keeps that value when the key is absent, because the default constructor
     * runs the initializer, but an explicit JSON null replaces it.
     */
    @SerializedName("ads_banner_ktv_second")
    private String ads_banner_ktv_second = "0";

    public String getAds_banner_ktv_second() {
        return ads_banner_ktv_second;
    }

    public void setAds_banner_ktv_second(String ads_banner_ktv_second) {
        this.ads_banner_ktv_second = ads_banner_ktv_second;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
