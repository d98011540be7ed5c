package com.syvitro.playxpro.dataMng;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.utils.DBLog;

import java.lang.reflect.Method;

/**
 * The box's Wi-Fi hotspot (the tablet joins it), through WifiManager's hidden setWifiApEnabled
 * as the boxes' Android versions have it. Where the system lacks that call the hotspot stays as
 * it is and false is returned.
 */
public class HotspotManager {
    private static final String TAG = "HotspotManager";
    private static HotspotManager sInstance;

    public static synchronized HotspotManager getInstance() {
        if (sInstance == null) {
            sInstance = new HotspotManager();
        }
        return sInstance;
    }

    // On with the stored name and password, or off
    public boolean setUpHotspot(Context context, boolean enable) {
        if (!enable) {
            return setApEnabled(context, null, false);
        }
        return startHotspot(context, SettingManager.getNameHotspot(context), SettingManager.getPassHotspot(context));
    }

    // Restarts the hotspot with a new password and name. Blocking.
    public boolean tryToRenewHotspot(Context context, String pass, String ssid) {
        setApEnabled(context, null, false);
        return startHotspot(context, ssid, pass);
    }

    private boolean startHotspot(Context context, String ssid, String pass) {
        Method setWifiApEnabled = getSetWifiApEnabled();
        if (setWifiApEnabled == null) {
            return false;
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.preSharedKey = pass;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        WifiManager wifiManager = getWifiManager(context);
        // the radio cannot be a client and an access point at once
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
        return setApEnabled(context, config, true);
    }

    private boolean setApEnabled(Context context, WifiConfiguration config, boolean enable) {
        Method setWifiApEnabled = getSetWifiApEnabled();
        try {
            return setWifiApEnabled != null && (Boolean) setWifiApEnabled.invoke(getWifiManager(context), config, enable);
        } catch (Exception e) {
            DBLog.e(TAG, "setWifiApEnabled(" + enable + ") failed: " + e);
            return false;
        }
    }

    private static Method getSetWifiApEnabled() {
        try {
            return WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
        } catch (NoSuchMethodException e) {
            DBLog.e(TAG, "no setWifiApEnabled on this system");
            return null;
        }
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
