package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of /getvidads2: update is the version stamp of the KTV video ads ("0" = none, delete
 * all) and links the video files to download.
 */
public class VideoKtvAds {
    @SerializedName("update")
    private String update;
    @SerializedName("links")
    private List<String> lstLink;

    public String getUpdate() {
        return update;
    }

    public List<String> getLstLink() {
        return lstLink;
    }
}
