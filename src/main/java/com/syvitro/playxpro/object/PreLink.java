/*
 * Gson target for the prelink answer: three top-level link strings plus three nested blocks, each
 * read through plain getters with no defaults or validation. A nested block is null when its key
 * is absent, so callers must null-check getSettingDownload, getYoutubess or getHanetIdleScreen
 * before going deeper. The field names follow the JSON keys exactly, underscores included, and
 * that is where getter names like getNtp_server come from.
 */
package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /getprelink: server links the box stores in SettingManager. Missing keys stay null / 0.
 */
public class PreLink {
    @SerializedName("ntp_server")
    private String ntp_server;
    @SerializedName("cdnlink")
    private String cdnlink;
    @SerializedName("hanet_random")
    private String hanet_random;
    @SerializedName("settingDownload")
    private SettingDownload settingDownload;
    /**
     * The key is youtubess with a double s. The annotation, not the field name, decides which key
     * is read.
     */
    @SerializedName("youtubess")
    private YoutubeSS youtubess;
    @SerializedName("hanetIdleScreen")
    private HanetIdleScreen hanetIdleScreen;

    public String getNtp_server() {
        return ntp_server;
    }

    public String getCdnlink() {
        return cdnlink;
    }

    public String getHanet_random() {
        return hanet_random;
    }

    public SettingDownload getSettingDownload() {
        return settingDownload;
    }

    public YoutubeSS getYoutubess() {
        return youtubess;
    }

    public HanetIdleScreen getHanetIdleScreen() {
        return hanetIdleScreen;
    }

    public static class SettingDownload {
        // Image domain used for song and singer images.
        @SerializedName("downloadImage")
        private String downloadImage;

        public String getDownloadImage() {
            return downloadImage;
        }
    }

    /**
     * Only the domain key of this block is mapped; Gson ignores any other keys it carries.
     */
    public static class YoutubeSS {
        @SerializedName("domain")
        private String domain;

        public String getDomain() {
            return domain;
        }
    }

    public static class HanetIdleScreen {
        // Host of the idle-screen ads API (/ads/get_idle_ads).
        @SerializedName("aff_endpoint")
        private String aff_endpoint;
        /**
         * Plain int with no bounds; 0 when the key is missing.
         */
        @SerializedName("rotations")
        private int rotations;

        public String getAff_endpoint() {
            return aff_endpoint;
        }

        public int getRotations() {
            return rotations;
        }
    }
}
