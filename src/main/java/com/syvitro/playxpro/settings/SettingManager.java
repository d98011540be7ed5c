/*
 * Stores and reads the box's settings as typed key-value pairs in one private SharedPreferences
 * file, through static get/put helpers that every public member goes through. prefs picks the file
 * from the Context given or from a cached one, so that cached Context is the only state the
 * members share. A member with a Context must run before the first null-Context member. Getters
 * return a fixed default for an absent key. Two batch methods write or remove the KTV binding keys
 * in a single commit.
 */
package com.syvitro.playxpro.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanerix.syncthingandroid.object.DeviceInfoObject;
import com.syvitro.playxpro.constants.IHanetConstants;

/**
 * The app's settings, in one SharedPreferences file. Members without a Context use the
 * application Context kept from the last call that had one (the first screen's onCreate gives it).
 * Writes are committed at once: several callers restart the process right after a write.
 */
public class SettingManager {

    /**
     * Name of the preferences file. Another name would open a fresh, empty file, and every getter
     * would then return its default.
     */
    private static final String PREFS_NAME = "hanet_settings";

    /**
     * Returned by getBoxName, and so by getNameHotspot, until setBoxName stores a name.
     */
    private static final String DEFAULT_BOX_NAME = "PlayXPro";
    /**
     * Hotspot password that getPassHotspot returns while "pass_hotspot" is absent.
     */
    private static final String DEFAULT_PASS_HOTSPOT = "12345678";
    /**
     * Up-next count that getUpNext returns while "up_next" has never been written.
     */
    private static final int DEFAULT_UP_NEXT = 10;
    /**
     * Minutes that getTimeOutAccess returns until setTimeOutAccess stores another value.
     */
    private static final int DEFAULT_TIME_OUT_ACCESS = 60;

    /**
     * Null until the first prefs call with a non-null Context. Each later non-null call replaces
     * it.
     */
    private static Context sAppContext;

    /**
     * Keeping getApplicationContext rather than the caller's Context stops the static field from
     * holding an Activity. The caller's Context is used only when getApplicationContext returns
     * null. With a null context and nothing cached yet, sAppContext is null and
     * getSharedPreferences throws NullPointerException.
     */
    private static SharedPreferences prefs(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            sAppContext = app != null ? app : context;
        }
        // MODE_PRIVATE limits the file to this app. The platform keeps one SharedPreferences
        // instance per file name, so every member works on the same in-memory map.
        return sAppContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A key must keep the type its setter writes. Reading it through a getter of another type
     * makes SharedPreferences throw ClassCastException.
     */
    private static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    private static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    private static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    /**
     * Each put opens its own editor and commits alone. A run of setters therefore makes one
     * synchronous disk write per key, with nothing tying them together, and the boolean that
     * commit returns is not passed back to the caller.
     */
    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    /**
     * Only setYoutubeTimeOut stores through here, so "youtube_time_out" is the single long key and
     * must be read with getLong.
     */
    private static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    // ---- box, activation, language, directories

    public static String getBoxName(Context context) {
        return getString(context, "box_name", DEFAULT_BOX_NAME);
    }

    public static void setBoxName(Context context, String name) {
        putString(context, "box_name", name);
    }

    public static boolean getBoxActive(Context context) {
        // False until setBoxActive(true), so a box that was never activated reads as inactive.
        return getBoolean(context, "box_active", false);
    }

    public static void setBoxActive(Context context, boolean active) {
        putBoolean(context, "box_active", active);
    }

    public static String getDeviceId(Context context) {
        // Empty string while no device id is stored.
        return getString(context, "device_id", "");
    }

    public static void setDeviceId(Context context, String deviceId) {
        putString(context, "device_id", deviceId);
    }

    public static boolean hasShowHelp(Context context) {
        return getBoolean(context, "show_help", false);
    }

    // true once HelpActivity no longer needs to be shown (set on activation)
    public static void setShowHelp(Context context, boolean showHelp) {
        putBoolean(context, "show_help", showHelp);
    }

    public static boolean hasDisableScanner(Context context) {
        return getBoolean(context, "disable_scanner", false);
    }

    public static void setDisableScanner(Context context, boolean disabled) {
        putBoolean(context, "disable_scanner", disabled);
    }

    // True once PreInstallActivity has installed the bundled apps (the splash then skips it)
    public static boolean getCheckUpdateV1091(Context context) {
        return getBoolean(context, "check_update_v1091", false);
    }

    public static void setCheckUpdateV1091(Context context, boolean checked) {
        putBoolean(context, "check_update_v1091", checked);
    }

    public static String getLanguageCode(Context context) {
        // Falls back to the third entry of LANGUAGE_CODES. Reordering that array would change the
        // default for boxes that never chose a language.
        return getString(context, "language_code", IHanetConstants.LANGUAGE_CODES[2]);
    }

    public static void setLanguageCode(Context context, String languageCode) {
        putString(context, "language_code", languageCode);
    }

    // "" until HanetManagerService has found the HDD
    public static String getMainDirectory(Context context) {
        return getString(context, "main_directory", "");
    }

    public static void setMainDirectory(Context context, String path) {
        putString(context, "main_directory", path);
    }

    public static String getKeyDirectory(Context context) {
        // Empty string until setKeyDirectory stores a path.
        return getString(context, "key_directory", "");
    }

    public static void setKeyDirectory(Context context, String path) {
        putString(context, "key_directory", path);
    }

    /**
     * Writes the key that getActiveUsb reads: the method names differ, but both use "mount_all".
     */
    public static void setMountAll(Context context, boolean mountAll) {
        putBoolean(context, "mount_all", mountAll);
    }

    public static void setJustDownload(Context context, boolean justDownload) {
        putBoolean(context, "just_download", justDownload);
    }

    public static String getPinCode(Context context) {
        // Empty string while no PIN is set.
        return getString(context, "pin_code", "");
    }

    public static void setPinCode(Context context, String pinCode) {
        putString(context, "pin_code", pinCode);
    }

    // ---- hotspot

    public static boolean getEnableHotSpot(Context context) {
        return getBoolean(context, "enable_hotspot", false);
    }

    public static void setEnableHotSpot(Context context, boolean enable) {
        putBoolean(context, "enable_hotspot", enable);
    }

    // The hotspot is named after the box (SettingFromTabManager renews it with the box name).
    public static String getNameHotspot(Context context) {
        // Reads "box_name", so a box with no stored name also gets DEFAULT_BOX_NAME as its hotspot
        // name.
        return getBoxName(context);
    }

    public static String getPassHotspot(Context context) {
        return getString(context, "pass_hotspot", DEFAULT_PASS_HOTSPOT);
    }

    public static void setPassHotspot(Context context, String pass) {
        putString(context, "pass_hotspot", pass);
    }

    // ---- account, KTV and sync

    public static String getToken(Context context) {
        // Empty string while no token is stored.
        return getString(context, "token", "");
    }

    public static void setToken(Context context, String token) {
        putString(context, "token", token);
    }

    // heartbeat ticks (minutes) between two access-token refreshes
    public static int getTimeOutAccess(Context context) {
        // Example: with the default of 60 and one tick a minute, the token is refreshed every 60
        // ticks.
        return getInt(context, "time_out_access", DEFAULT_TIME_OUT_ACCESS);
    }

    public static void setTimeOutAccess(Context context, int minutes) {
        putInt(context, "time_out_access", minutes);
    }

    public static String getKtvId(Context context) {
        // Written by setKtvId and by saveDeviceInformation. logoutAutoSyncMode removes it, after
        // which this returns an empty string again.
        return getString(context, "ktv_id", "");
    }

    public static void setKtvId(Context context, String ktvId) {
        putString(context, "ktv_id", ktvId);
    }

    public static String getCityCode(Context context) {
        return getString(context, "city_code", "");
    }

    public static String getKeyYoutube(Context context) {
        return getString(context, "key_youtube", "");
    }

    public static void setKeyYoutube(Context context, String key) {
        putString(context, "key_youtube", key);
    }

    public static boolean getAllowSync(Context context) {
        // Written by setAllowSync and by saveDeviceInformation from isAutoUpdate, so whichever of
        // the two runs last decides the value.
        return getBoolean(context, "allow_sync", false);
    }

    public static void setAllowSync(Context context, boolean allow) {
        putBoolean(context, "allow_sync", allow);
    }

    public static boolean getMasterBox(Context context) {
        // Written only by setMasterBox, never by saveDeviceInformation. logoutAutoSyncMode removes
        // it, so it reads false after a logout.
        return getBoolean(context, "master_box", false);
    }

    public static void setMasterBox(Context context, boolean master) {
        putBoolean(context, "master_box", master);
    }

    public static String getIntroductID(Context context) {
        // Comes from DeviceInfoObject.getIntroductId through saveDeviceInformation; empty when
        // absent.
        return getString(context, "introduct_id", "");
    }

    public static boolean getKam(Context context) {
        // Key "in_kam", stored from isInKAM by saveDeviceInformation.
        return getBoolean(context, "in_kam", false);
    }

    // seconds between two checks for new ads; 0 = none
    public static int getLoopTime(Context context) {
        return getInt(context, "loop_time", 0);
    }

    public static int getDeltaAds(Context context) {
        // Like delta_video, stored by saveDeviceInformation. Reads 0 while absent, including after
        // logoutAutoSyncMode.
        return getInt(context, "delta_ads", 0);
    }

    public static int getDeltaVideo(Context context) {
        return getInt(context, "delta_video", 0);
    }

    // The box's record in the KTV registry
    public static void saveDeviceInformation(Context context, DeviceInfoObject info) {
        // A null record leaves every stored value as it was instead of clearing it.
        if (info == null) {
            return;
        }
        // The seven keys share one editor and one commit, so they are written together in one disk
        // write. master_box is not among them.
        prefs(context).edit()
                .putString("ktv_id", info.getKtvId())
                .putBoolean("allow_sync", info.isAutoUpdate())
                .putString("introduct_id", info.getIntroductId())
                .putBoolean("in_kam", info.isInKAM())
                .putInt("loop_time", info.getLoopTime())
                .putInt("delta_ads", info.getDeltaAds())
                .putInt("delta_video", info.getDeltaVideos())
                .commit();
    }

    // Forgets the KTV binding and what came with it
    public static void logoutAutoSyncMode(Context context) {
        // Removes the seven keys that saveDeviceInformation writes, plus master_box, in one
        // commit. Afterwards each getter returns its default: for example, getKtvId gives "",
        // getAllowSync gives false and getLoopTime gives 0.
        prefs(context).edit()
                .remove("ktv_id")
                .remove("allow_sync")
                .remove("master_box")
                .remove("introduct_id")
                .remove("in_kam")
                .remove("loop_time")
                .remove("delta_ads")
                .remove("delta_video")
                .commit();
    }

    // ---- NAS

    public static boolean getEnableNas(Context context) {
        return getBoolean(context, "enable_nas", false);
    }

    public static void setEnableNas(Context context, boolean enable) {
        putBoolean(context, "enable_nas", enable);
    }

    public static String getIPNas(Context context) {
        // Empty string while no NAS address is stored.
        return getString(context, "ip_nas", "");
    }

    public static void setIPNas(Context context, String ip) {
        putString(context, "ip_nas", ip);
    }

    // YouTube and SoundCloud files come from the NAS when the server settings enable them there
    public static String getIPYoutubeNas(Context context) {
        // With "enable_youtube_nas" false this returns "" whatever ip_nas holds. An empty result
        // can therefore mean either that the flag is off or that no address is stored.
        return getBoolean(context, "enable_youtube_nas", false) ? getIPNas(context) : "";
    }

    public static String getIPSoundCloudNas(Context context) {
        // Same rule, gated by "soundcloud_offline_nas_enable", which setSoundCloudOfflineNasEnable
        // writes.
        return getBoolean(context, "soundcloud_offline_nas_enable", false) ? getIPNas(context) : "";
    }

    public static String getVersionYtNas(Context context) {
        // Kept as a string and reads "0" until setVersionYtNas stores another stamp;
        // getVersionSCNas follows the same pattern.
        return getString(context, "version_yt_nas", "0");
    }

    public static void setVersionYtNas(Context context, String version) {
        putString(context, "version_yt_nas", version);
    }

    public static String getVersionSCNas(Context context) {
        return getString(context, "version_sc_nas", "0");
    }

    public static void setVersionSCNas(Context context, String version) {
        putString(context, "version_sc_nas", version);
    }

    // a USB drive was mounted since this launch (setMountAll)
    public static boolean getActiveUsb(Context context) {
        return getBoolean(context, "mount_all", false);
    }

    public static void setCheckKTVBoxAndNas(Context context, boolean checked) {
        putBoolean(context, "check_ktv_box_and_nas", checked);
    }

    // true once the NAS was found to belong to the box's KTV (NasSerialObject.Data.checkKTV)
    public static boolean getCheckKTVBoxAndNas(Context context) {
        return getBoolean(context, "check_ktv_box_and_nas", false);
    }

    public static boolean isEnableL4(Context context) {
        // False until setEnableL4(true).
        return getBoolean(context, "enable_l4", false);
    }

    public static void setEnableL4(Context context, boolean enable) {
        putBoolean(context, "enable_l4", enable);
    }

    // ---- NewPipe helper app (jerry.com.nanohttp)

    public static String getVersionNewpipeCurrent(Context context) {
        // Version strings here read "0" while absent, like the NAS version stamps.
        return getString(context, "version_newpipe_current", "0");
    }

    public static void setVersionNewpipeCurrent(Context context, String version) {
        putString(context, "version_newpipe_current", version);
    }

    public static String getVersionNewpipeApp(Context context) {
        return getString(context, "version_newpipe_app", "0");
    }

    public static void setVersionNewpipeApp(Context context, String version) {
        putString(context, "version_newpipe_app", version);
    }

    public static String getLinkNewpipeApp(Context context) {
        // Empty string until setLinkNewpipeApp stores a link.
        return getString(context, "link_newpipe_app", "");
    }

    public static void setLinkNewpipeApp(Context context, String link) {
        putString(context, "link_newpipe_app", link);
    }

    // ---- playing, score, search, assistant

    public static boolean getAutoNextSong(Context context) {
        // The only boolean getter in this class that defaults to true, so auto-advance is on for a
        // box that never changed it.
        return getBoolean(context, "auto_next_song", true);
    }

    public static void setAutoNextSong(Context context, boolean enable) {
        putBoolean(context, "auto_next_song", enable);
    }

    // number of songs suggested in one up-next round
    public static int getUpNext(Context context) {
        // Only an int stored under "up_next" is read. Without one the result is DEFAULT_UP_NEXT,
        // 10.
        return getInt(context, "up_next", DEFAULT_UP_NEXT);
    }

    public static boolean getScoreEnable(Context context) {
        return getBoolean(context, "score_enable", false);
    }

    public static void setScoreEnable(Context context, boolean enable) {
        putBoolean(context, "score_enable", enable);
    }

    public static void setScoreModeYoutube(boolean enable) {
        // Passes a null Context, so it relies on the Context that prefs cached earlier.
        putBoolean(null, "score_mode_youtube", enable);
    }

    public static boolean getUseAssistantOffline(Context context) {
        return getBoolean(context, "use_assistant_offline", false);
    }

    public static void setUseAssistantOffline(Context context, boolean use) {
        putBoolean(context, "use_assistant_offline", use);
    }

    public static void setUseAssistantOnline(Context context, boolean use) {
        putBoolean(context, "use_assistant_online", use);
    }

    /**
     * The three assistant times are stored as strings exactly as passed, matching the string
     * fields of SpeedTimeAI.
     */
    public static void setTimeSpeedComplete(Context context, String time) {
        putString(context, "time_speed_complete", time);
    }

    public static void setTimeSpeedMinimum(Context context, String time) {
        putString(context, "time_speed_minimum", time);
    }

    public static void setTimeSpeedPossibly(Context context, String time) {
        putString(context, "time_speed_possibly", time);
    }

    // online search (tablet command 17); up next and suggestions then come from the server
    public static boolean getEnableSearhOnline(Context context) {
        return getBoolean(context, "enable_search_online", false);
    }

    public static void setEnableSearhOnline(Context context, boolean enable) {
        putBoolean(context, "enable_search_online", enable);
    }

    public static void setEnableSearhOnlineSoundClound(Context context, boolean enable) {
        // Uses its own key, separate from "enable_search_online", so YouTube and SoundCloud online
        // search are switched independently.
        putBoolean(context, "enable_search_online_soundcloud", enable);
    }

    public static void setIsYoutubePlayerDevice(Context context, boolean isPlayer) {
        putBoolean(context, "is_youtube_player_device", isPlayer);
    }

    // ---- YouTube and SoundCloud (server settings)

    public static void setAllowYoutube(Context context, boolean allow) {
        putBoolean(context, "allow_youtube", allow);
    }

    public static void setOptionSearch(Context context, int option) {
        // Stored as an int, matching SearchYoutube.option.
        putInt(context, "option_search", option);
    }

    public static void setSafeSearch(Context context, String safeSearch) {
        // Kept as the string passed, like Youtube.safe_search.
        putString(context, "safe_search", safeSearch);
    }

    public static void setEnableGetLinkStreamYoutube(Context context, boolean enable) {
        putBoolean(context, "enable_get_link_stream_youtube", enable);
    }

    public static void setEnableServerHanetYoutube(Context context, boolean enable) {
        putBoolean(context, "enable_server_hanet_youtube", enable);
    }

    public static void setEnableYoutubeNas(Context context, boolean enable) {
        putBoolean(context, "enable_youtube_nas", enable);
    }

    /**
     * This and the following setters without a Context write through the cached one. They need an
     * earlier member call with a non-null Context.
     */
    public static void setYoutubeTimeOut(long timeOut) {
        putLong(null, "youtube_time_out", timeOut);
    }

    public static void setEnableSS(boolean enable) {
        putBoolean(null, "enable_ss", enable);
    }

    public static void setMaxDurationSong(int duration) {
        putInt(null, "max_duration_song", duration);
    }

    public static void setEnableParseHtml(boolean enable) {
        putBoolean(null, "enable_parse_html", enable);
    }

    public static void setEnableYoutubeServer(boolean enable) {
        putBoolean(null, "enable_youtube_server", enable);
    }

    public static void setIpYoutubeServer(String ip) {
        // The address is stored as given, with no format check.
        putString(null, "ip_youtube_server", ip);
    }

    public static void setIsYoutubeCdn(boolean isCdn) {
        putBoolean(null, "is_youtube_cdn", isCdn);
    }

    public static void setAllowSoundCloud(Context context, boolean allow) {
        putBoolean(context, "allow_soundcloud", allow);
    }

    public static void setSoundCloudOfflineNasEnable(Context context, boolean enable) {
        putBoolean(context, "soundcloud_offline_nas_enable", enable);
    }

    // ---- APK update

    public static void setEnableUpdateApk(Context context, boolean enable) {
        putBoolean(context, "enable_update_apk", enable);
    }

    public static void setAllowDateUpdateApk(Context context, String date) {
        // Date and time go into two separate string keys exactly as passed; nothing here parses
        // them.
        putString(context, "allow_date_update_apk", date);
    }

    public static void setAllowTimeUpdateApk(Context context, String time) {
        putString(context, "allow_time_update_apk", time);
    }

    // ---- ads and gift

    public static boolean getAllowAds(Context context) {
        return getBoolean(context, "allow_ads", false);
    }

    public static void setAllowAds(Context context, boolean allow) {
        putBoolean(context, "allow_ads", allow);
    }

    public static void setVolumeAds(Context context, int volume) {
        // The volume is stored as passed, with no range check.
        putInt(context, "volume_ads", volume);
    }

    public static void setCountNextSong(Context context, int count) {
        putInt(context, "count_next_song", count);
    }

    public static void setEnableAdsBanner(Context context, boolean enable) {
        putBoolean(context, "enable_ads_banner", enable);
    }

    public static void setSecondSongBanner(Context context, String second) {
        // The banner seconds are kept as strings, while the idle, SoundCloud and gift durations
        // are ints, so each must be read back with the matching getter type.
        putString(context, "second_song_banner", second);
    }

    public static void setEnableAdsBannerKtv(Context context, boolean enable) {
        putBoolean(context, "enable_ads_banner_ktv", enable);
    }

    public static void setSecondAdsBannerKtv(Context context, String second) {
        putString(context, "second_ads_banner_ktv", second);
    }

    public static void setEnableAdsIdle(Context context, boolean enable) {
        putBoolean(context, "enable_ads_idle", enable);
    }

    public static void setDurationAdsIdle(Context context, int duration) {
        putInt(context, "duration_ads_idle", duration);
    }

    public static void setEnableAdsSongSoundCloud(Context context, boolean enable) {
        putBoolean(context, "enable_ads_song_soundcloud", enable);
    }

    public static void setDurationAdsSoundCloud(Context context, int duration) {
        putInt(context, "duration_ads_soundcloud", duration);
    }

    public static void setEnableGift(Context context, boolean enable) {
        putBoolean(context, "enable_gift", enable);
    }

    public static void setDurationGift(Context context, int duration) {
        putInt(context, "duration_gift", duration);
    }

    // "update" stamp of the KTV video ads on the box; "0" = none
    public static String getUpdateKtvVidepAds() {
        // Null Context, so the cached one is used.
        return getString(null, "update_ktv_video_ads", "0");
    }

    public static void setUpdateKtvVidepAds(String update) {
        putString(null, "update_ktv_video_ads", update);
    }

    public static int getSizeVideoKtv() {
        // 0 while no size is stored.
        return getInt(null, "size_video_ktv", 0);
    }

    public static void setSizeVideoKtv(int size) {
        putInt(null, "size_video_ktv", size);
    }

    // ---- mall mode (RainBow POS)

    public static boolean getEnableMallMode() {
        // False until setEnableMallMode(true); it reads through the cached Context.
        return getBoolean(null, "enable_mall_mode", false);
    }

    public static void setEnableMallMode(boolean enable) {
        putBoolean(null, "enable_mall_mode", enable);
    }

    public static void setPayMallMode(String pay) {
        putString(null, "pay_mall_mode", pay);
    }

    public static String getIpRainbow() {
        // Empty string while no address is stored.
        return getString(null, "ip_rainbow", "");
    }

    public static void setIpRainbow(String ip) {
        putString(null, "ip_rainbow", ip);
    }

    public static void setAuthToken(String token) {
        putString(null, "auth_token", token);
    }

    public static void setBtCheck(String btCheck) {
        putString(null, "bt_check", btCheck);
    }

    public static void setBtPay(String btPay) {
        putString(null, "bt_pay", btPay);
    }

    // ---- pre-link config

    public static String getNtpServer() {
        // Empty string while no NTP server has been set.
        return getString(null, "ntp_server", "");
    }

    public static void setNtpServer(String server) {
        putString(null, "ntp_server", server);
    }

    public static void setDomainImage(String domain) {
        putString(null, "domain_image", domain);
    }

    public static void setYoutubeSS(String domain) {
        putString(null, "youtube_ss", domain);
    }

    public static void setHanetIdleAPI(String endpoint) {
        putString(null, "hanet_idle_api", endpoint);
    }

    // idle-screen rotations
    public static void saveRotations(int rotations) {
        // The int is stored as passed.
        putInt(null, "rotations", rotations);
    }

    public static void setPreLink(String cdnLink) {
        // Stores the link string as given under "pre_link"; there is no getter for it here.
        putString(null, "pre_link", cdnLink);
    }

    public static void setHanetRandomLink(String link) {
        // Like the other pre-link setters, it uses the cached Context.
        putString(null, "hanet_random_link", link);
    }
}
