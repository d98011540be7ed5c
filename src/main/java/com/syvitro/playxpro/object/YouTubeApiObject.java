package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of pxo/KTV/smartlist/getYoutubeApiKey: "data" is the new API key, null or empty when
 * there is none.
 */
public class YouTubeApiObject {
    @SerializedName("data")
    private String data;

    public String getData() {
        return data;
    }
}
