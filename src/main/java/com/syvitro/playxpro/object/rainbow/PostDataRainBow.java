package com.syvitro.playxpro.object.rainbow;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the POS's stop_rom request: the room's serial number and the command ("1" = stop).
 */
public class PostDataRainBow {
    @SerializedName("serial_no")
    private String deviceId;
    @SerializedName("cmd_code")
    private String cmdCode;

    public String getDeviceId() {
        return deviceId;
    }

    public String getCmdCode() {
        return cmdCode;
    }
}
