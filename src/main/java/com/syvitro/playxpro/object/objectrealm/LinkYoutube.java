/*
 * Holds one link string that Gson maps from the JSON key linkNormal; it stays "error" unless it is
 * set.
 */
package com.syvitro.playxpro.object.objectrealm;

import com.google.gson.annotations.SerializedName;

public class LinkYoutube {
    @SerializedName("linkNormal")
    private String linkNormal = "error";

    public String getLinkNormal() {
        return linkNormal;
    }

    public void setLinkNormal(String linkNormal) {
        this.linkNormal = linkNormal;
    }
}
