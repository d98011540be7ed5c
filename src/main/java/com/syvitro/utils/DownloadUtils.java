/*
 * Blocking HTTP GETs through one shared OkHttpClient with 15 s connect and 30 s read timeouts.
 * downloadString returns the whole body as text, while download hands back the open body stream.
 */
package com.syvitro.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking HTTP GETs; call them off the main thread.
 */
public class DownloadUtils {
    private static final String TAG = "DownloadUtils";

    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    // Body of a successful reply, else null
    public static String downloadString(String url) {
        // try-with-resources closes the response after the body is read; a malformed URL raises
        // IllegalArgumentException and is logged like an I/O error.
        try (Response response = sClient.newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                return response.body().string();
            }
            DBLog.e(TAG, "downloadString " + url + " -> HTTP " + response.code());
        } catch (IOException | IllegalArgumentException e) {
            DBLog.e(TAG, "downloadString " + url + ": " + e);
        }
        return null;
    }

    // Body stream of a successful reply (the caller closes it), else null
    public static InputStream download(String url) {
        try {
            Response response = sClient.newCall(new Request.Builder().url(url).build()).execute();
            if (response.isSuccessful() && response.body() != null) {
                // The response stays open because closing it would close the returned stream;
                // closing that stream releases the connection.
                return response.body().byteStream();
            }
            DBLog.e(TAG, "download " + url + " -> HTTP " + response.code());
            // Failed replies are closed here, since no caller receives them.
            response.close();
        } catch (IOException | IllegalArgumentException e) {
            DBLog.e(TAG, "download " + url + ": " + e);
        }
        return null;
    }
}
