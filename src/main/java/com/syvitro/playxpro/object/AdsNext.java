/*
 * Holds the single countnextsong integer that Gson reads from JSON under the same key, with a
 * plain getter and setter.
 */
package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

public class AdsNext {
    @SerializedName("countnextsong")
    private int countnextsong;

    public int getCountnextsong() {
        return countnextsong;
    }

    public void setCountnextsong(int countnextsong) {
        this.countnextsong = countnextsong;
    }
}
