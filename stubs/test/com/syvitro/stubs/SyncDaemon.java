/*
 * Serves the daemon's routes from two in-memory maps, with devices seeded with its own entry, on a
 * random loopback port and only for requests that carry apiKey in x-api-key.
 */
package com.syvitro.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

/**
 * Plain stand-in for the box's local Syncthing daemon (a host program): the REST calls RestApi makes
 * (rest/system/status, rest/config/devices[/id], rest/config/folders[/id], rest/system/restart), with the API key
 * that config() writes into the daemon's config.xml. It keeps the devices and folders it is given.
 */
public class SyncDaemon extends NanoHTTPD {
    public final String apiKey = UUID.randomUUID().toString();
    public final String myId;
    public final Map<String, JsonObject> devices = new LinkedHashMap<>();
    public final Map<String, JsonObject> folders = new LinkedHashMap<>();

    public SyncDaemon(String myId) throws IOException {
        super("127.0.0.1", 0);
        this.myId = myId;
        JsonObject self = new JsonObject();
        self.addProperty("deviceID", myId);
        self.addProperty("name", "this box");
        devices.put(myId, self);
        start(SOCKET_READ_TIMEOUT, true);
    }

    /** The daemon's config.xml as SyncNetService reads it. */
    public String config() {
        return "<configuration><gui><address>127.0.0.1:" + getListeningPort() + "</address><apikey>" + apiKey
                + "</apikey></gui></configuration>";
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        Map<String, String> files = new HashMap<>();
        try {
            session.parseBody(files);
        } catch (Exception e) {
            return status(Response.Status.BAD_REQUEST);
        }
        if (!apiKey.equals(session.getHeaders().get("x-api-key"))) {
            return status(Response.Status.FORBIDDEN);
        }
        String[] path = session.getUri().substring(1).split("/");
        String route = path.length >= 3 ? path[0] + "/" + path[1] + "/" + path[2] : session.getUri();
        String id = path.length > 3 ? path[3] : null;
        switch (route) {
            case "rest/system/status":
                // Answers only myID, while Syncthing's status carries many more fields.
                return json("{\"myID\":\"" + myId + "\"}");
            case "rest/system/restart":
                // Restarts nothing and answers any method, where Syncthing takes only POST and
                // then restarts.
                return json("{\"ok\":\"restarting\"}");
            case "rest/config/devices":
                return config(devices, "deviceID", session, id, files);
            case "rest/config/folders":
                return config(folders, "id", session, id, files);
            default:
                return status(Response.Status.NOT_FOUND);
        }
    }

    private Response config(Map<String, JsonObject> items, String key, IHTTPSession session, String id, Map<String, String> files) {
        switch (session.getMethod()) {
            // A GET with an id still lists every item, where Syncthing returns just that one
            // object.
            case GET:
                JsonArray list = new JsonArray();
                items.values().forEach(list::add);
                return json(list.toString());
            case DELETE:
                return items.remove(id) != null ? json("{}") : status(Response.Status.NOT_FOUND);
            case PUT:
                String body = files.get("content") != null ? read(files.get("content")) : files.get("postData");
                JsonElement item = JsonParser.parseString(body);
                // Keys the item by its own field and ignores the path id; Syncthing's PUT on the
                // bare collection instead replaces the whole list from an array.
                items.put(item.getAsJsonObject().get(key).getAsString(), item.getAsJsonObject());
                return json("{}");
            default:
                return status(Response.Status.METHOD_NOT_ALLOWED);
        }
    }

    private static String read(String file) {
        try {
            return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Response status(Response.Status status) {
        return newFixedLengthResponse(status, "application/json", "{}");
    }

    private static Response json(String body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", body);
    }
}
