/*
 * Maps the settings answer onto nested static classes through Gson, one class per JSON block.
 * Switches come in two shapes: int enable fields where 1 means on, and String enable fields
 * holding "1". Callers must compare each one in its own type. EnableSetting is reused for several
 * blocks, and SettingDevice and YoutubeServer are shared with SettingIP, so a change to either
 * shape affects both answers. The local box values have setters but no getters here. They only
 * travel out when the whole object is serialized.
 */
package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

/**
 * Box settings from /karaoke/device/settings2. Each block is null when its key is missing. The box
 * adds its local values (box name, hotspot password, modes) before saving the object as JSON.
 */
public class SettingObjectV2 {
    @SerializedName("settingDevice")
    private SettingDevice settingDevice;
    @SerializedName("settingDownload")
    private SettingDownload settingDownload;
    @SerializedName("youtubeServer")
    private YoutubeServer youtubeServer;
    @SerializedName("mallMode")
    private MallMode mallMode;
    /**
     * The field name differs from the key settingAds. Serialization follows the annotation, so the
     * saved JSON keeps the server's key.
     */
    @SerializedName("settingAds")
    private SettingAds settingAdsObject;
    @SerializedName("soundCloudOffline")
    private SoundCloudOffline soundCloudOffline;
    @SerializedName("youtubeCdn")
    private YoutubeCdn youtubeCdn;
    /**
     * giftSetting and soundCloudSettings share the EnableSetting shape: an int switch and a
     * duration.
     */
    @SerializedName("giftSetting")
    private EnableSetting giftSetting;
    @SerializedName("newPipe")
    private NewPipe newPipe;
    @SerializedName("youtube")
    private Youtube youtube;
    @SerializedName("soundCloudSettings")
    private EnableSetting soundCloudSettings;
    /**
     * Stored under the key kai; renaming the field is harmless, but changing the annotation breaks
     * reading saved files.
     */
    @SerializedName("kai")
    private SpeedTimeAI kaiObject;

    // Local values added by the box.
    @SerializedName("boxName")
    private String boxName;
    @SerializedName("password")
    private String password;
    /**
     * Primitive booleans read false when their key is missing. A saved file without them turns
     * these modes off.
     */
    @SerializedName("nasMode")
    private boolean nasMode;
    @SerializedName("languageCodeCurrent")
    private String languageCodeCurrent;
    @SerializedName("enableHotSpot")
    private boolean enableHotSpot;
    @SerializedName("autoNextSong")
    private boolean autoNextSong;
    @SerializedName("scoreMode")
    private boolean scoreMode;

    public SettingDevice getSettingDevice() {
        return settingDevice;
    }

    public SettingDownload getSettingDownload() {
        return settingDownload;
    }

    public YoutubeServer getYoutubeServer() {
        return youtubeServer;
    }

    public MallMode getMallMode() {
        return mallMode;
    }

    public SettingAds getSettingAdsObject() {
        return settingAdsObject;
    }

    public SoundCloudOffline getSoundCloudOffline() {
        return soundCloudOffline;
    }

    public YoutubeCdn getYoutubeCdn() {
        return youtubeCdn;
    }

    public EnableSetting getGiftSetting() {
        return giftSetting;
    }

    public NewPipe getNewPipe() {
        return newPipe;
    }

    public Youtube getYoutube() {
        return youtube;
    }

    public EnableSetting getSoundCloudSettings() {
        return soundCloudSettings;
    }

    public SpeedTimeAI getKaiObject() {
        return kaiObject;
    }

    /**
     * Setters only; they are meant to be called before the object is written out, and nothing in
     * this class reads these values back.
     */
    public void setBoxName(String boxName) {
        this.boxName = boxName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNasMode(boolean nasMode) {
        this.nasMode = nasMode;
    }

    public void setLanguageCodeCurrent(String languageCodeCurrent) {
        this.languageCodeCurrent = languageCodeCurrent;
    }

    public void setEnableHotSpot(boolean enableHotSpot) {
        this.enableHotSpot = enableHotSpot;
    }

    public void setAutoNextSong(boolean autoNextSong) {
        this.autoNextSong = autoNextSong;
    }

    public void setScoreMode(boolean scoreMode) {
        this.scoreMode = scoreMode;
    }

    /**
     * Device block, also in SettingIP: the KTV id the box belongs to and the L4 flag (1 = on).
     */
    public static class SettingDevice {
        @SerializedName("ktvid")
        private String ktvid;
        /**
         * Int flag; an absent key gives 0, which counts as off under the 1 = on rule.
         */
        @SerializedName("l4")
        private int l4;

        public String getKtvid() {
            return ktvid;
        }

        public int getL4() {
            return l4;
        }
    }

    public static class SettingDownload {
        /**
         * Int switch here, unlike the String enable in YoutubeServer and YoutubeCdn, so comparing
         * against "1" would never match.
         */
        @SerializedName("enable")
        private int enable;
        // "1" allows APK updates; kept as the string received.
        @SerializedName("enableInstallApk")
        private String enableInstallApk;
        @SerializedName("allow_date")
        private String allow_date;
        /**
         * Gson matches keys case-sensitively, so the capital T in allow_Time must stay exactly as
         * sent. Both window values are kept as raw strings.
         */
        @SerializedName("allow_Time")
        private String allow_Time;

        public int getEnable() {
            return enable;
        }

        public String getEnableInstallApk() {
            return enableInstallApk;
        }

        public String getAllow_date() {
            return allow_date;
        }

        public String getAllow_Time() {
            return allow_Time;
        }
    }

    /**
     * YouTube server block, also in SettingIP. enable is the string "1" when on.
     */
    public static class YoutubeServer {
        /**
         * A String switch: compare it with "1" as text, not as a number.
         */
        @SerializedName("enable")
        private String enable;
        @SerializedName("ip")
        private String ip;

        public String getEnable() {
            return enable;
        }

        public String getIp() {
            return ip;
        }
    }

    /**
     * Mall mode: ip is the last octet of the RainBow POS address on the box's own subnet.
     */
    public static class MallMode {
        @SerializedName("ip")
        private String ip;
        /**
         * Kept as the strings received; nothing here parses or checks them.
         */
        @SerializedName("btCheck")
        private String btCheck;
        @SerializedName("btPay")
        private String btPay;

        public String getIp() {
            return ip;
        }

        public String getBtCheck() {
            return btCheck;
        }

        public String getBtPay() {
            return btPay;
        }
    }

    public static class SettingAds {
        @SerializedName("enable")
        private int enable;
        /**
         * Int volume with no range check; 0 when absent.
         */
        @SerializedName("vol")
        private int vol;
        /**
         * The key is spelled asd_next, and the annotation must keep that spelling for the block to
         * load.
         */
        @SerializedName("asd_next")
        private AdsNext asd_next;
        @SerializedName("bannerAds")
        private BannerAds bannerAds;
        /**
         * These three ad blocks reuse EnableSetting, each with its own switch and duration.
         */
        @SerializedName("adsKtvBanner")
        private EnableSetting adsKtvBanner;
        @SerializedName("ads_idle")
        private EnableSetting ads_idle;
        @SerializedName("soundCloudAdsSetting")
        private EnableSetting soundCloudAdsSetting;

        public int getEnable() {
            return enable;
        }

        public int getVol() {
            return vol;
        }

        public AdsNext getAsd_next() {
            return asd_next;
        }

        public BannerAds getBannerAds() {
            return bannerAds;
        }

        public EnableSetting getAdsKtvBanner() {
            return adsKtvBanner;
        }

        public EnableSetting getAds_idle() {
            return ads_idle;
        }

        public EnableSetting getSoundCloudAdsSetting() {
            return soundCloudAdsSetting;
        }
    }

    /**
     * A feature switch (1 = on) with a duration in seconds.
     */
    public static class EnableSetting {
        @SerializedName("enable")
        private int enable;
        /**
         * Seconds as an int, so a value of 30 means thirty seconds; 0 when absent.
         */
        @SerializedName("duration")
        private int duration;

        public int getEnable() {
            return enable;
        }

        public int getDuration() {
            return duration;
        }
    }

    public static class SoundCloudOffline {
        // "1" when SoundCloud offline songs come from the NAS; the caller parses it.
        @SerializedName("nas")
        private String nas;

        public String getNas() {
            return nas;
        }
    }

    public static class YoutubeCdn {
        /**
         * String switch like YoutubeServer's enable; null when the key is missing.
         */
        @SerializedName("enable")
        private String enable;

        public String getEnable() {
            return enable;
        }
    }

    /**
     * NewPipe helper app: download link and version string of the current APK.
     */
    public static class NewPipe {
        @SerializedName("link")
        private String link;
        /**
         * Kept as text, so comparing versions is left to the caller.
         */
        @SerializedName("version")
        private String version;

        public String getLink() {
            return link;
        }

        public String getVersion() {
            return version;
        }
    }
}
