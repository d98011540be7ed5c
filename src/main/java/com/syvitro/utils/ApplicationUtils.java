/*
 * Static helpers for device and app facts: the box's serial number, network state, its own IPv4
 * address, package version names, launching another app, a file's MD5 and restarting this app at a
 * chosen screen. Methods that take a Context reach system services through it; getIPv4Address
 * takes none and finds the running Application by reflection through getApplication. The serial
 * lookup falls back one source at a time, each step running only while isUnknown still holds.
 * Lookups catch their expected exceptions and return null, false or "", while getMD5Checksum
 * declares throws Exception and passes file and digest errors to its caller.
 */
package com.syvitro.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.Locale;

public class ApplicationUtils {
    private static final String TAG = "ApplicationUtils";

    // The box's serial: Build.getSerial(), else Build.SERIAL, else the ro.serialno property
    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        // Stays null below Android O or when getSerial is refused, so the fallbacks below take
        // over.
        String serial = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Needs the READ_PHONE_STATE permission; when it is refused, the SecurityException
                // is logged and serial stays null.
                serial = Build.getSerial();
            } catch (SecurityException e) {
                DBLog.e(TAG, "getSerial: " + e.getMessage());
            }
        }
        // The deprecated field is used when getSerial gave null, blank or "unknown".
        if (isUnknown(serial)) {
            serial = Build.SERIAL;
        }
        if (isUnknown(serial)) {
            try {
                // SystemProperties is a hidden class, so it is reached by reflection, and its
                // static get takes a null receiver. Any reflection failure is logged, and the
                // method returns whatever Build.SERIAL gave.
                Class<?> properties = Class.forName("android.os.SystemProperties");
                serial = (String) properties.getMethod("get", String.class).invoke(null, "ro.serialno");
            } catch (Exception e) {
                DBLog.e(TAG, "ro.serialno: " + e);
            }
        }
        return serial;
    }

    /**
     * Null, whitespace-only and "unknown" in any letter case all count as no serial.
     */
    private static boolean isUnknown(String serial) {
        return StringUtils.isEmptyString(serial) || Build.UNKNOWN.equalsIgnoreCase(serial);
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Stricter than isOnline(Context): the active network must also report isAvailable. Both
     * return false when there is no active network or no ConnectivityManager.
     */
    public static boolean checkInternet(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable() && info.isConnected();
    }

    // Whether a host (the NAS) answers
    public static boolean isOnline(String host) {
        if (StringUtils.isEmptyString(host)) {
            return false;
        }
        try {
            // Blocks for up to 3000 ms of probing plus any name lookup, so keep it off the main
            // thread. Unknown hosts and other exceptions are logged and give false.
            return InetAddress.getByName(host).isReachable(3000);
        } catch (Exception e) {
            DBLog.e(TAG, "isOnline " + host + ": " + e);
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isEthernetOnline(Context context) {
        // Asks about the Ethernet type directly rather than the active network.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        return info != null && info.isConnected();
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * The box's own IPv4 address as Android reports it: the active network's link addresses
     * (Ethernet or Wi-Fi), else the Wi-Fi connection info. "" when there is none.
     */
    @SuppressWarnings("deprecation")
    public static String getIPv4Address() {
        // Null when no application is running in this process; then "" is returned.
        Context context = getApplication();
        if (context == null) {
            return "";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            Network network = getActiveNetwork(cm);
            LinkProperties properties = network == null ? null : cm.getLinkProperties(network);
            if (properties != null) {
                // The first IPv4 link address wins, and IPv6 addresses on the same link are
                // skipped.
                for (LinkAddress address : properties.getLinkAddresses()) {
                    if (address.getAddress() instanceof Inet4Address) {
                        return address.getAddress().getHostAddress();
                    }
                }
            }
        }
        // Reached when there is no active network, no link properties or only IPv6 addresses.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info != null && info.getIpAddress() != 0) {
            int ip = info.getIpAddress();
            // WifiInfo keeps the address little-endian
            return String.format(Locale.US, "%d.%d.%d.%d",
                    ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
        }
        return "";
    }

    @SuppressWarnings("deprecation")
    private static Network getActiveNetwork(ConnectivityManager cm) {
        // Before M there is no getActiveNetwork, so the first connected network from
        // getAllNetworks stands in for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return cm.getActiveNetwork();
        }
        for (Network network : cm.getAllNetworks()) {
            NetworkInfo info = cm.getNetworkInfo(network);
            if (info != null && info.isConnected()) {
                return network;
            }
        }
        return null;
    }

    // The running application, for the helpers that take no Context
    private static Application getApplication() {
        try {
            // ActivityThread.currentApplication is a hidden static method; on failure, null is
            // logged and returned.
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            DBLog.e(TAG, "currentApplication: " + e);
            return null;
        }
    }

    public static String getVersionName(Context context) {
        return getVersionNameWithPackage(context, context.getPackageName());
    }

    // "" when the package is not installed
    public static String getVersionNameWithPackage(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // Lower-case hex MD5 of a file's bytes
    public static String getMD5Checksum(String path) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        // Reads in 8 KB blocks so the file is never held whole in memory; finally closes the
        // stream even when a read throws.
        InputStream in = new FileInputStream(path);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return StringUtils.toHex(md.digest());
    }

    // Launches an installed app (its TV launcher entry first); nothing happens when it has none
    public static void openApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        // The TV (leanback) launcher entry comes first, and the ordinary launcher entry is the
        // fallback.
        Intent intent = pm.getLeanbackLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = pm.getLaunchIntentForPackage(packageName);
        }
        if (intent == null) {
            DBLog.e(TAG, "openApp: no launch intent for " + packageName);
            return;
        }
        // NEW_TASK is required when context is not an Activity, such as an Application or a
        // Service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // Blocking GET of a small text file (a version number); "" when it cannot be read
    public static String readFileTxt(String url) {
        // Failures and non-2xx replies come back null and become ""; trim drops a trailing newline
        // from the file.
        String data = DownloadUtils.downloadString(url);
        return data == null ? "" : data.trim();
    }

    /**
     * Restarts the app at the given screen in a fresh task. The process keeps running: callers
     * store settings right after this call.
     */
    public static void triggerRebirth(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        // CLEAR_TASK with NEW_TASK removes every activity of the target task before the new screen
        // starts, so Back cannot reach the old screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
