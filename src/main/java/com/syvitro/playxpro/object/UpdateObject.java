package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

/**
 * Song-data version: lastUpdate is the server's last update time (0 when absent).
 */
public class UpdateObject {
    @SerializedName("lastUpdate")
    private long lastUpdate;

    public long getLastUpdate() {
        return lastUpdate;
    }
}
