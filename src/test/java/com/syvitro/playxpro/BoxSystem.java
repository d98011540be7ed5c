package com.syvitro.playxpro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.syvitro.stubs.VendorServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;

/** Plays the box's own system for runs and tests: its network on loopback and the stand-ins it talks to. */
public final class BoxSystem {
    private static VendorServer vendor;

    private BoxSystem() {
    }

    public static synchronized VendorServer setUp() throws Exception {
        if (vendor == null) {
            vendor = new VendorServer();
        }
        System.setProperty("playx.server.url", vendor.url());
        // The box boots with eth0 down (the su stand-in's state file).
        new File(System.getProperty("java.io.tmpdir"), "su-stub.eth0").delete();

        Context app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        return vendor;
    }
}
