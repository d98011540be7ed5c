/*
 * Shared compile-time constants for the sync service: query keys and path fragments for the device
 * web API, separators for building query strings, the fixed sync folder's id template ("%1$s" is a
 * positional String.format argument), path and label, rescan timing, JSON keys for results and
 * events, and broadcast intent actions. Interface fields are implicitly public static final, so
 * every reference reads the same value.
 */
package com.quanerix.syncthingandroid.constanst;

public interface ISyncHanetConstanst {

    /**
     * As a compile-time constant it is inlined into each class that reads it, so changing it means
     * rebuilding those classes.
     */
    boolean DEBUG_MODE = true;

    String LOCALHOST = "localhost";
    /**
     * Each region string ends in "?", so query parameters can follow it without adding
     * SIGN_QUESTION.
     */
    String REGION_GET_DEVICE = "v2/getDevices?";
    String REGION_ADD_DEVICE = "addDevice?";
    String REGION_DEVICE = "device?";

    String KEY_CONFIRM = "isConfirm";
    String KEY_DEVICE = "devices";
    String KEY_CREATE_BY = "createBy";
    String KEY_NAS_ID = "nas_id";
    String KEY_NAME = "name";
    /**
     * Holds the same "createBy" text as KEY_CREATE_BY, so either name produces the same key.
     */
    String KEY_CREATE_BYTE = "createBy";
    String KEY_SIGN = "sign";
    String KEY_KTV_ID = "KTVId";
    String KEY_KTV_NAME = "KTVName";
    String KEY_CITY_CODE = "cityCode";
    String KEY_EMAIL ="email";
    String KEY_PHONE ="phone";
    String KEY_ADDRESS = "address";
    String KEY_KAM ="isInKAM";
    String KEY_IN_ADS = "isInAds";
    String KEY_AUTO_UPDATE = "isAutoUpdate";
    String KEY_CITY = "city";
    String KEY_SETTINGS = "settings";
    String KEY_LOOP_TIME = "loopTime";
    String KEY_DELTA_VIDEO = "deltaVideo";
    String KEY_OWNER = "owner";
    String KEY_SETTING_KTV_ID = "SettingKeyKtvId";

    String KEY_DEVICE_ID = "deviceId";
    String KEY_LABEL = "label";

    String SPLITER = "/";
    String SIGN_QUESTION = "?";
    String SIGN_EQUAL = "=";
    String AND = "&";
    String SIGN_SHIFT = "_";
    String SIGN_HANET_2016 = "YOUR_SIGN_SALT";

    //Sync folder info
    String FOLDER_ID = "AppHanetSyncFolderID(%1$s)";
    String FOLDER_PATH = "/mnt/usb_storage/USB_DISK1/0030/auto_sync";
    String FOLDER_LABEL = "auto_sync";

    /**
     * 3*24*60*60 = 259200, the number of seconds in three days, matching RESCAN_INTERVALS_DAY;
     * change both together to keep them consistent.
     */
    int RESCAN_INTERVALS_TIME = 3*24*60*60;
    int RESCAN_INTERVALS_DAY = 3;

    String DYNAMIC = "dynamic";
    String VALUES_ERROR_MESSAGE_ETHERNET = "No address associated with hostname";

    String KEY_TIME = "time";
    String KEY_END_TIME = "endTime";
    String KEY_DATA = "data";
    String KEY_MESSAGE = "message";
    String KEY_INTRODUCE_ID = "introductId";
    String KEY_ACTION = "action";
    String KEY_ERROR = "error";
    String KEY_EVENT = "event";
    String URL_KTV_END_POINT = "http://api.sync-vendor.example/pxo/KTV";


    String ACTION_SHUTDOWN = "com.syvitro.sync.service.SyncthingService.ACTION_SHUTDOWN";
    String ACTION_INTRODUCT_ID = "com.syvitro.sync.service.SyncthingService.ACTION_INTRODUCT_ID";
    String ACTION_SYNCTHING = "com.syvitro.sync.service.SyncthingService.ACTION_SYNC";
    String ACTION_RESET = "com.syvitro.sync.service.SyncthingService.RESET";
    /**
     * These two use the com.quanerix prefix, unlike the actions above; intent filters match the
     * full string exactly.
     */
    String ACTION_RESTART = "com.quanerix.syncthingandroid.service.SyncthingService.RESTART";
    String ACTION_OBSERVER = "com.quanerix.syncthingandroid.service.SyncthingService.FILE_OBSERVER";

}
