package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /getvidads: link of the full video ad.
 */
public class VideoBannerAds {
    @SerializedName("link")
    private String link;

    public String getLink() {
        return link;
    }
}
