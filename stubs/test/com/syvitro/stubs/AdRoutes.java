package com.syvitro.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the ad services on the vendor host (VendorServer serves its routes): the Hanet ads server (token,
 * media list, an ad for a song or the idle box, confirmation; answers {error, message, data}), the VAST-like
 * descriptor of its one ad, the KTV video ads (/getvidads2) and the full video ad (/getvidads). The video files
 * come from a folder of its own (ads.dir, default <tmp>/ad-server). Each confirmation is recorded and printed.
 */
public class AdRoutes {
    public final List<Map<String, String>> confirmations = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final File dir;

    public AdRoutes() {
        dir = new File(System.getProperty("ads.dir", new File(System.getProperty("java.io.tmpdir"), "ad-server").getPath()));
        dir.mkdirs();
        for (String name : new String[]{"ad1.mp4", "ktv1.mp4", "full.mp4"}) {
            File file = new File(dir, name);
            if (!file.exists()) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(("stand-in ad video " + name).getBytes("UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** null when the uri is not one of its routes */
    public NanoHTTPD.Response serve(String uri, Map<String, String> params, String body) {
        String base = System.getProperty("playx.server.url");
        if (uri.equals("/hanetads/token")) {
            return json("{\"error\":0,\"message\":\"ok\",\"data\":[\"ad-token-" + params.get("deviceId") + "\"]}");
        }
        if (uri.equals("/hanetads/media")) {
            return json("{\"error\":0,\"message\":\"ok\",\"data\":[\"" + base + "ads/vast/1.xml\"]}");
        }
        if (uri.equals("/hanetads/confirm")) {
            confirmations.add(new HashMap<>(params));
            System.out.println("ad stand-in: confirmation " + params);
            return json("{\"error\":0,\"message\":\"ok\"}");
        }
        if (uri.startsWith("/hanetads/")) {
            return json("{\"error\":0,\"message\":\"ok\",\"data\":[{\"adformat\":1,\"deliveryId\":7,\"adid\":42,\"songcode\":\""
                    + params.get("songcode") + "\",\"adurl\":\"" + base + "ads/vast/1.xml\"}]}");
        }
        if (uri.equals("/ads/vast/1.xml")) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/xml",
                    "<VAST version=\"2.0\"><Ad id=\"42\"><InLine><Creatives><Creative><Linear><MediaFiles>"
                            + "<MediaFile type=\"video/mp4\">" + base + "ads/media/ad1.mp4</MediaFile>"
                            + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");
        }
        if (uri.equals("/getvidads2")) {
            return json("{\"update\":\"1\",\"links\":[\"" + base + "ads/media/ktv1.mp4\"]}");
        }
        if (uri.equals("/getvidads")) {
            return json("{\"link\":\"" + base + "ads/media/full.mp4\"}");
        }
        File file = new File(dir, uri.replaceFirst("^/ads/media/", ""));
        if (uri.startsWith("/ads/media/") && !uri.contains("..") && file.isFile()) {
            try {
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "video/mp4", new FileInputStream(file), file.length());
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    private static NanoHTTPD.Response json(String body) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", body);
    }
}
