package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /getsetting2, the fallback when settings2 fails. The blocks have the same shape as
 * in SettingObjectV2.
 */
public class SettingIP {
    @SerializedName("youtube")
    private Youtube youtube;
    @SerializedName("youtubeServer")
    private SettingObjectV2.YoutubeServer youtubeServer;
    @SerializedName("settingDevice")
    private SettingObjectV2.SettingDevice settingDevice;

    public Youtube getYoutube() {
        return youtube;
    }

    public SettingObjectV2.YoutubeServer getYoutubeServer() {
        return youtubeServer;
    }

    public SettingObjectV2.SettingDevice getSettingDevice() {
        return settingDevice;
    }
}
