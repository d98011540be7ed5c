package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

/**
 * Online assistant timing (settings2 "kai", DataL4 "speed_time"). The three times are kept as the
 * strings received, like DataL4's.
 */
public class SpeedTimeAI {
    @SerializedName("enable")
    private int enable;
    @SerializedName("speed_complete")
    private String speed_complete;
    @SerializedName("speed_minimum")
    private String speed_minimum;
    @SerializedName("speed_possibly")
    private String speed_possibly;

    public int getEnable() {
        return enable;
    }

    public String getSpeed_complete() {
        return speed_complete;
    }

    public String getSpeed_minimum() {
        return speed_minimum;
    }

    public String getSpeed_possibly() {
        return speed_possibly;
    }
}
