package com.syvitro.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the vendor's song routes, served on the vendor host (VendorServer) from a catalogue folder:
 * catalogue.json ({"lastUpdate", "songs": [song records]}) and the song files it names. It hands out pages of the
 * songs a device has not yet acknowledged as finished, a signed link to a song file that expires after a minute,
 * the file itself, the finish acknowledgement, a song's record by its file name, and playlist suggestions. As the
 * image CDN it serves the song images (imgfile/) and singer images (img_singers/) the folder holds.
 */
public class SongRoutes {
    private static final long LINK_MS = 60 * 1000;
    private final String secret = UUID.randomUUID().toString();
    private final VendorServer server;
    /** The files each device acknowledged. */
    public final Map<String, Set<String>> finished = new HashMap<>();
    /** The catalogue folder; a test may point it at one of its own. */
    public volatile File folder = new File("stubs/test/catalogue");

    public SongRoutes(VendorServer server) {
        this.server = server;
    }

    /** null when the uri is not one of its routes */
    public NanoHTTPD.Response serve(String uri, Map<String, String> params, String body) {
        try {
            if (uri.equals("/pxo/version_ktv/current")) {
                JsonObject update = new JsonObject();
                update.add("lastUpdate", catalogue().get("lastUpdate"));
                return json(update);
            }
            if (uri.equals("/karaoke/song/listFromLastUpdate")) {
                return json(page(params));
            }
            if (uri.equals("/karaoke/song/getLinkDownload")) {
                String file = params.get("file");
                JsonObject link = new JsonObject();
                if (song(file) != null) {
                    String expires = String.valueOf(System.currentTimeMillis() + LINK_MS);
                    link.addProperty("url", server.url() + "songfiles/" + file + "?expires=" + expires + "&sig=" + sign(file, expires));
                } else {
                    link.addProperty("url", "");
                }
                return json(link);
            }
            if (uri.startsWith("/songfiles/")) {
                return file(uri.substring("/songfiles/".length()), params);
            }
            if (uri.equals("/karaoke/song/finishDownload")) {
                synchronized (finished) {
                    finished.computeIfAbsent(String.valueOf(params.get("deviceId")), k -> new HashSet<>()).add(params.get("file"));
                }
                return json(JsonParser.parseString("{\"err\":0}"));
            }
            if (uri.equals("/karaoke/song/getSongFromFile")) {
                JsonObject song = song(params.get("file"));
                return song != null ? json(song)
                        : NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "application/json", "{\"err\":404}");
            }
            if (uri.equals("/karaoke/song/suggestByPlaylist")) {
                return json(suggest(params));
            }
            if (uri.startsWith("/imgfile/") || uri.startsWith("/img_singers/")) {
                File image = new File(folder, uri.substring(1));
                return image.isFile() ? NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK,
                        uri.endsWith(".png") ? "image/png" : "image/jpeg", new FileInputStream(image), image.length())
                        : NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "no image");
            }
        } catch (Exception e) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
        return null;
    }

    // The songs this device has not finished, number a page; page 1 holds the first of them.
    private JsonObject page(Map<String, String> params) throws Exception {
        Set<String> done;
        synchronized (finished) {
            done = new HashSet<>(finished.getOrDefault(String.valueOf(params.get("deviceId")), new HashSet<>()));
        }
        JsonArray left = new JsonArray();
        for (JsonElement song : catalogue().getAsJsonArray("songs")) {
            if (!done.contains(song.getAsJsonObject().get("fileDownload").getAsString())) {
                left.add(withMd5(song.getAsJsonObject()));
            }
        }
        return slice(left, params);
    }

    // The playlist around the current song: the catalogue, less the ids the playlist names ("id1,id2").
    private JsonObject suggest(Map<String, String> params) throws Exception {
        String playlist = params.get("playlist");
        List<String> excluded = Arrays.asList((playlist == null ? "" : playlist).split(","));
        JsonArray songs = new JsonArray();
        for (JsonElement song : catalogue().getAsJsonArray("songs")) {
            if (!excluded.contains(song.getAsJsonObject().get("id").getAsString())) {
                songs.add(withMd5(song.getAsJsonObject()));
            }
        }
        return slice(songs, params);
    }

    private static JsonObject slice(JsonArray songs, Map<String, String> params) {
        int number = Math.max(1, Integer.parseInt(params.getOrDefault("number", "10")));
        int page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * number; i < Math.min(songs.size(), page * number); i++) {
            items.add(songs.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("pageIndex", page);
        result.addProperty("pageTotal", (songs.size() + number - 1) / number);
        result.addProperty("total", songs.size());
        result.add("songs", items);
        return result;
    }

    private NanoHTTPD.Response file(String name, Map<String, String> params) throws Exception {
        String expires = params.get("expires");
        if (expires == null || !sign(name, expires).equals(params.get("sig")) || Long.parseLong(expires) < System.currentTimeMillis()) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.FORBIDDEN, "text/plain", "bad link");
        }
        File file = new File(folder, name);
        if (song(name) == null || !file.isFile()) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "no file");
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "video/mp4", new FileInputStream(file), file.length());
    }

    private JsonObject song(String file) throws Exception {
        for (JsonElement song : catalogue().getAsJsonArray("songs")) {
            if (song.getAsJsonObject().get("fileDownload").getAsString().equals(file)) {
                return withMd5(song.getAsJsonObject());
            }
        }
        return null;
    }

    // The record with the md5 of its file (a record may name its own)
    private JsonObject withMd5(JsonObject song) throws Exception {
        File file = new File(folder, song.get("fileDownload").getAsString());
        if (!song.has("md5") && file.isFile()) {
            song.addProperty("md5", md5(Files.readAllBytes(file.toPath())));
        }
        return song;
    }

    private JsonObject catalogue() throws Exception {
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(folder, "catalogue.json")), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private String sign(String file, String expires) throws Exception {
        return md5((file + "_" + expires + "_" + secret).getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private static NanoHTTPD.Response json(JsonElement body) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", body.toString());
    }
}
