/*
 * Describes the data part of a download-check response. It holds three speed-time thresholds kept
 * as strings, a downloadL4 integer flag, and nested Youtube and SpeedTimeAI objects, each read by
 * Gson from the key named in its annotation.
 */
package com.syvitro.playxpro.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataL4 {
    /**
     * The three time_speed values arrive as text, so callers must parse them before comparing.
     */
    @Expose
    @SerializedName("time_speed_minimum")
    private String timeMinimum;
    @Expose
    @SerializedName("time_speed_possibly")
    private String timePossibly;
    @Expose
    @SerializedName("time_speed_complete")
    private String timeComplete;
    @SerializedName("downloadL4")
    private int downloadL4;
    @SerializedName("youtube")
    private Youtube youtube;
    @Expose
    @SerializedName("speed_time")
    private SpeedTimeAI speedTimeAI;

    public int getDownloadL4() {
        return downloadL4;
    }

    public void setDownloadL4(int downloadL4) {
        this.downloadL4 = downloadL4;
    }

    public Youtube getYoutube() {
        return youtube;
    }

    public void setYoutube(Youtube youtube) {
        this.youtube = youtube;
    }

    public String getTimeComplete() {
        return timeComplete;
    }

    public void setTimeComplete(String timeComplete) {
        this.timeComplete = timeComplete;
    }

    public String getTimePossibly() {
        return timePossibly;
    }

    public void setTimePossibly(String timePossibly) {
        this.timePossibly = timePossibly;
    }

    public String getTimeMinimum() {
        return timeMinimum;
    }

    public void setTimeMinimum(String timeMinimum) {
        this.timeMinimum = timeMinimum;
    }

    public SpeedTimeAI getSpeedTimeAI() {
        return speedTimeAI;
    }

    public void setSpeedTimeAI(SpeedTimeAI speedTimeAI) {
        this.speedTimeAI = speedTimeAI;
    }
}
