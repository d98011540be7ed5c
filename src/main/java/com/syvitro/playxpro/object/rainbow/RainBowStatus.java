package com.syvitro.playxpro.object.rainbow;

import com.google.gson.annotations.SerializedName;

/**
 * RainBow POS status, both received from the POS and sent by the box's own WebServer. The status
 * code is a string ("200", "400", "404").
 */
public class RainBowStatus {
    @SerializedName("status_code")
    private String status_code;
    @SerializedName("message")
    private String msg;

    public String getStatus_code() {
        return status_code;
    }

    public void setStatus_code(String status_code) {
        this.status_code = status_code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
