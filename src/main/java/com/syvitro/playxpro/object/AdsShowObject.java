/*
 * Carries two strings that Gson reads from JSON, tvc and type, with plain accessors; each stays
 * null when its key is absent.
 */
package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

public class AdsShowObject {
    @SerializedName("tvc")
    private String tvc;
    @SerializedName("type")
    private String type;

    public String getTvc() {
        return tvc;
    }

    public void setTvc(String tvc) {
        this.tvc = tvc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
