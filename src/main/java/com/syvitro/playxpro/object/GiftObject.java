package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

/**
 * Mini-game gift answer, in the ads server's envelope {"error": int, "message": ...}.
 */
public class GiftObject {
    @SerializedName("error")
    private int error;
    @SerializedName("message")
    private String message;

    @Override
    public String toString() {
        return "GiftObject{error=" + error + ", message=" + message + "}";
    }
}
