/*
 * Carries a device serial number and a minutes value, both kept as strings, which Gson maps from
 * the JSON keys serial_no and minutes.
 */
package com.syvitro.playxpro.object.rainbow;

import com.google.gson.annotations.SerializedName;

public class AdjustTimeRainBow {
    /**
     * The field is named deviceId in code but uses serial_no in JSON.
     */
    @SerializedName("serial_no")
    String deviceId;
    @SerializedName("minutes")
    String minutes;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMinutes() {
        return minutes;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }
}
