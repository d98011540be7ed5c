package com.syvitro.stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

/**
 * Plain stand-in for the mall's RainBow POS (a billing service) that a box in mall mode talks to at
 * http://<its subnet>.<mallMode.ip>/ (port 80; 127.0.0.77 in runs, see stubs/test/data/vendor.json). It opens a
 * session for a box and records each room status the box reports; no room is ever paid.
 */
public class PosServer extends NanoHTTPD {
    // "serial room_status_code" of each ping, in order
    public final List<String> roomStatus = Collections.synchronizedList(new ArrayList<String>());

    public PosServer(String host) throws IOException {
        super(host, 80);
        start(SOCKET_READ_TIMEOUT, true);
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            session.parseBody(new HashMap<String, String>());
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json", "{\"status_code\":\"400\"}");
        }
        @SuppressWarnings("deprecation")
        Map<String, String> p = session.getParms();
        if (session.getUri().equals("/session")) {
            return json("{\"companies\":\"" + UUID.randomUUID() + "\"}");
        }
        if (session.getUri().equals("/karaoke/set_room_status")) {
            roomStatus.add(p.get("serial_no") + " " + p.get("room_status_code"));
            return json("{\"status_code\":\"402\",\"message\":\"room " + p.get("serial_no") + " is not paid\"}");
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json", "{\"status_code\":\"404\"}");
    }

    private static Response json(String body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", body);
    }
}
