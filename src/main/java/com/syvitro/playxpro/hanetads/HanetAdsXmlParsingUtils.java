/*
 * Fetches an XML ad descriptor through a shared OkHttp client and pull-parses it to the first
 * MediaFile element. Any failure, whether network, a non-2xx status, bad XML or no MediaFile,
 * yields the caller's defaultLink. The call blocks.
 */
package com.syvitro.playxpro.hanetads;

import android.content.Context;
import android.util.Xml;

import com.syvitro.utils.DBLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HanetAdsXmlParsingUtils {
    public static final String TAG = "HanetAdsXmlParsingUtils";

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /* Fetches the ad descriptor (VAST-like XML) at url and returns its first MediaFile link, else defaultLink. */
    public static String parseStringLinkMediaObject(Context context, String url, String defaultLink) {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                // The body is parsed from the live stream inside the try, before the response is
                // closed.
                String link = parseMediaFile(response.body().byteStream());
                if (link != null) {
                    return link;
                }
            }
        } catch (Exception e) {
            DBLog.e(TAG, "parseStringLinkMediaObject " + url + " : " + e.getMessage());
        }

        return defaultLink;
    }

    private static String parseMediaFile(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser detect it from the document.
        parser.setInput(in, null);

        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "MediaFile".equals(parser.getName())) {
                // Only the first MediaFile counts. An empty one returns "" rather than
                // defaultLink, and one with child elements makes nextText throw, which leads to
                // defaultLink.
                return parser.nextText().trim();
            }
        }

        return null;
    }
}
