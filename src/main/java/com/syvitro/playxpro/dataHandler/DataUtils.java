package com.syvitro.playxpro.dataHandler;

import com.syvitro.playxpro.dataHandler.online.IDataOnline;
import com.syvitro.playxpro.dataHandler.online.IDataRainBow;
import com.syvitro.playxpro.dataHandler.online.MyApiV2;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.task.IDBConstantURL;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit clients of the vendor servers. The system property "playx.server.url"
 * replaces every vendor base URL (runs and tests point it at a loopback stand-in).
 */
public class DataUtils implements IDBConstantURL {
    public static final String PROPERTY_SERVER_URL = "playx.server.url";

    private static OkHttpClient sOkHttpClient;
    private static final Map<String, Retrofit> sRetrofits = new HashMap<>();

    /**
     * The overriding URL when the property is set, else the given constant. Always ends in '/'.
     */
    public static String getBaseUrl(String defaultUrl) {
        String url = System.getProperty(PROPERTY_SERVER_URL);
        if (url == null || url.trim().isEmpty()) {
            url = defaultUrl;
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * A vendor URL that the code writes in full: with the property set, its scheme and host are
     * replaced by the overriding URL.
     */
    public static String getVendorUrl(String url) {
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return path < 0 ? getBaseUrl(url) : getBaseUrl(url.substring(0, path)) + url.substring(path + 1);
    }

    private static synchronized OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return sOkHttpClient;
    }

    /**
     * One Retrofit per base URL. Scalars come first so String responses stay raw.
     */
    public static synchronized <T> T create(Class<T> api, String baseUrl) {
        Retrofit retrofit = sRetrofits.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(getOkHttpClient())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            sRetrofits.put(baseUrl, retrofit);
        }
        return retrofit.create(api);
    }

    public static IDataOnline getDataOnline() {
        return create(IDataOnline.class, getBaseUrl(URL_BASE_PXO));
    }

    // token, settings2, KTV info and add-device, tracking
    public static MyApiV2 getApiV2() {
        return create(MyApiV2.class, getBaseUrl(URL_BASE_API_V2));
    }

    // signed config routes: getprelink, getsetting2, getvidads, getvidads2
    public static MyApiV2 getApiConfig() {
        return create(MyApiV2.class, getBaseUrl(URL_BASE_CONFIG));
    }

    /**
     * The mall POS on the LAN; its address comes from the server settings, not from the vendor
     * URL override.
     */
    public static IDataRainBow getDataRainBow() {
        return create(IDataRainBow.class, String.format(FORMAT_URL_RAINBOW, SettingManager.getIpRainbow()));
    }
}
