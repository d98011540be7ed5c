/*
 * Gson model of the server's YouTube settings. Each field takes the value of its serialized key
 * and keeps its Java default when the key is absent. The getters only return those values, and the
 * nested SearchYoutube holds the search option.
 */
package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

/**
 * YouTube settings block of settings2 / getsetting2 (also DataL4's "youtube"). Flags are 1 for on;
 * a missing key reads as 0 (off).
 */
public class Youtube {
    @SerializedName("enable")
    private int enable;
    /**
     * Null when "searchYoutube" is missing, so callers must check it before calling getOption.
     */
    @SerializedName("searchYoutube")
    private SearchYoutube searchYoutube;
    /**
     * Kept as the string received, with no parsing or check.
     */
    @SerializedName("safe_search")
    private String safe_search;
    /**
     * The only long here, read as a JSON number; 0 when absent.
     */
    @SerializedName("time_out")
    private long time_out;
    @SerializedName("app_enable")
    private int app_enable;
    @SerializedName("server_enable")
    private int server_enable;
    @SerializedName("player")
    private int player;
    @SerializedName("duration")
    private int duration;
    @SerializedName("nas")
    private int nas;
    @SerializedName("iframe_enable")
    private int iframe_enable;

    public int getEnable() {
        return enable;
    }

    public SearchYoutube getSearchYoutube() {
        return searchYoutube;
    }

    public String getSafe_search() {
        return safe_search;
    }

    public long getTime_out() {
        return time_out;
    }

    public int getApp_enable() {
        return app_enable;
    }

    public int getServer_enable() {
        return server_enable;
    }

    /**
     * 1 when the YouTube player (SS) is enabled; an int like the other flags.
     */
    public int isPlayer() {
        return player;
    }

    public int getDuration() {
        return duration;
    }

    public int getNas() {
        return nas;
    }

    public int getIframe_enable() {
        return iframe_enable;
    }

    /**
     * Nested object of "searchYoutube"; option reads 0 when that key is missing.
     */
    public static class SearchYoutube {
        @SerializedName("option")
        private int option;

        public int getOption() {
            return option;
        }
    }
}
