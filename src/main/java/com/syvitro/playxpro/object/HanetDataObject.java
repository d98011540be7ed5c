package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the records kept in the song store: SongObject and SingerObject. The id is a string.
 */
public class HanetDataObject {
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
