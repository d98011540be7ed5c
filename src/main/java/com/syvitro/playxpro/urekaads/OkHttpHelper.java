package com.syvitro.playxpro.urekaads;

import com.syvitro.utils.DBLog;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking OkHttp calls; call them off the main thread.
 */
public class OkHttpHelper {
    private static final String TAG = "OkHttpHelper";

    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    // HTTP status of a GET on url, -1 when there is no answer
    public static int dogetLink(String url) {
        try (Response response = sClient.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.code();
        } catch (Exception e) {
            DBLog.e(TAG, "dogetLink " + url + " : " + e);
            return -1;
        }
    }
}
