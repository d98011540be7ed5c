package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

/**
 * Signed download link of one song file; url is null when the server gives none.
 */
public class SongDownload {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
