package com.syvitro.task;

/**
 * Base URLs of the vendor servers. Retrofit base URLs end in '/'.
 */
public interface IDBConstantURL {

    // IDataOnline and IDataVoiceOnline ("pxo/..." paths); HanetNasNetUtils uses the same host
    String URL_BASE_PXO = "http://api.karaoke-vendor.example/";
    // MyApiV2: token, settings2, KTV info and add-device, ads, tracking, media links
    String URL_BASE_API_V2 = "http://api-v2.karaoke-vendor.example/";
    // MyApiV2 signed config routes: getprelink, getsetting2, getvidads, getvidads2, getYT ...
    String URL_BASE_CONFIG = "http://config.karaoke-vendor.example/";
    // HanetAdsNetUtils: ads token, media list, ads, confirmations
    String URL_BASE_HANET_ADS = "http://ads.karaoke-vendor.example/";
    // IDataRainBow: the mall POS on the LAN, %1$s = SettingManager.getIpRainbow()
    String FORMAT_URL_RAINBOW = "http://%1$s/";
}
