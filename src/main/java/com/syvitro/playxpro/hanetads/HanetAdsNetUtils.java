/*
 * Each public call builds a URL with url(), fetches the text with get() and hands it to a
 * HanetAdsJsonParsingUtils parser. getHanetAds first looks at the first element of "data" to
 * choose between the pre-roll parser and the plain one.
 */
package com.syvitro.playxpro.hanetads;

import android.content.Context;

import com.syvitro.playxpro.dataHandler.DataUtils;
import com.syvitro.playxpro.hanetads.object.ConfirmAdObject;
import com.syvitro.playxpro.hanetads.object.HanetAdObject;
import com.syvitro.playxpro.hanetads.object.ListLinkMediaObject;
import com.syvitro.playxpro.hanetads.object.ResultAdObject;
import com.syvitro.playxpro.hanetads.object.TokenObject;
import com.syvitro.playxpro.object.SongObject;
import com.syvitro.task.IDBConstantURL;
import com.syvitro.utils.DBLog;
import com.syvitro.utils.DownloadUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Blocking calls to the Hanet ads server (GET, answers {error, message, data}); null when there
 * is no parsable answer. Call them off the main thread.
 */
public class HanetAdsNetUtils implements IHanetAdsConstants, IDBConstantURL {
    private static final String TAG = "HanetAdsNetUtils";
    /**
     * Path segment placed between the base URL and each route.
     */
    private static final String REGION_ADS = "hanetads/";

    public static TokenObject getTokenObject(String deviceId) {
        return HanetAdsJsonParsingUtils.parseTokenObject(get(url("token?", "deviceId", deviceId)));
    }

    // Media files to download ahead of time
    public static ListLinkMediaObject getListLinkMediaObject(Context context, String token) {
        return HanetAdsJsonParsingUtils.parseListLinkMediaObject(context, get(url("media?", "token", token)));
    }

    /**
     * function is the ad kind as a route ending in '?', e.g. "idle?". An answer whose ad has a
     * "timerange" is a pre-roll ad.
     */
    public static HanetAdObject getHanetAds(Context context, String token, SongObject song, String deviceId,
                                            String function, String city, long time) {
        // For function "idle?" and token "a b", the URL is base +
        // "hanetads/idle?token=a+b&deviceId=…", since URLEncoder turns a space into '+'. song must
        // not be null.
        String data = get(url(function, "token", token, "deviceId", deviceId,
                "songcode", song.getId(), "city", city, "time", String.valueOf(time)));
        if (data == null) {
            return null;
        }
        if (isPreRoll(data)) {
            return HanetAdsJsonParsingUtils.parseHanetPreRollAdObject(context, data);
        }
        return HanetAdsJsonParsingUtils.parseHanetAdObject(context, data);
    }

    public static ResultAdObject confirmAds(String token, ConfirmAdObject confirmAdObject) {
        // Sends the same four values that ConfirmAdObject.toJsonObject stores, as query
        // parameters; timeclient is written in decimal.
        return HanetAdsJsonParsingUtils.parseResultAdObject(get(url("confirm?", "token", token,
                "deliveryId", confirmAdObject.getDeliveryId(), "adid", confirmAdObject.getAdId(),
                "songcode", confirmAdObject.getSongId(),
                "timeclient", String.valueOf(confirmAdObject.getTimeClient()))));
    }

    private static boolean isPreRoll(String data) {
        try {
            // When "data" is missing or is not an array, the result is false. Any parse error also
            // gives false, so the plain parser gets the text.
            JSONArray array = new JSONObject(data).optJSONArray("data");
            JSONObject first = array != null ? array.optJSONObject(0) : null;
            return first != null && first.has("timerange");
        } catch (Exception e) {
            return false;
        }
    }

    private static String get(String url) {
        String data = DownloadUtils.downloadString(url);
        // Each request URL and its full answer are written to the debug log.
        DBLog.d(TAG, "===>" + url + " data=" + data);
        return data;
    }

    // base + route + name=value pairs, URL-encoded; a null value is sent empty
    private static String url(String route, String... params) {
        StringBuilder sb = new StringBuilder(DataUtils.getBaseUrl(URL_BASE_HANET_ADS)).append(REGION_ADS).append(route);
        try {
            // Names and values alternate; a trailing name without a value is dropped, so
            // ("a","1","b") gives "a=1".
            for (int i = 0; i + 1 < params.length; i += 2) {
                // No '&' goes before the first pair, so the route must end with '?' for the pairs
                // to form a query.
                if (i > 0) {
                    sb.append('&');
                }
                sb.append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
