package com.syvitro.stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the vendor's servers (sign-in, licence, settings), on loopback. Runs and tests point the app at it
 * with the system property "playx.server.url". Sign-in hands out a fresh token; the licence route always refuses.
 */
public class VendorServer extends NanoHTTPD {
    // the routes asked, in order
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final AdRoutes ads = new AdRoutes();

    public VendorServer() throws IOException {
        super("127.0.0.1", 0);
        start(SOCKET_READ_TIMEOUT, true);
    }

    public String url() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        requests.add(uri);
        try {
            // read the body, or the next request on a kept-alive connection would start inside it
            session.parseBody(new HashMap<String, String>());
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json", "{\"err\":400}");
        }
        if (uri.equals("/token")) {
            return json("{\"err\":0,\"msg\":\"\",\"data\":{\"token\":\"" + UUID.randomUUID() + "\",\"dApi\":\"\",\"timeout\":\"60\"}}");
        }
        if (uri.equals("/pxo/device/isActivated")) {
            return json("{\"status\":\"NOT_ACTIVATED\",\"message\":\"this box has no licence\"}");
        }
        Response r = ads.serve(uri, session.getParms(), null);
        if (r != null) return r;
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json", "{\"err\":404,\"msg\":\"no route " + uri + "\"}");
    }

    private static Response json(String body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", body);
    }
}
