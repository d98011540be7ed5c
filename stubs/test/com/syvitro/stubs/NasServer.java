package com.syvitro.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the NAS, a device on the box's LAN (<subnet>.250): the list port 9999 and the file port 8888 on
 * 127.0.0.250, serving from a folder of its own:
 * nas.properties (serial, ktv: the KTV the NAS belongs to), songs.json (its catalogue, each song with "updated" in
 * unix seconds), usb/ (files on its USB drive, taken into the catalogue by /importExternalSong), and the files of
 * 8888: data_nas/ (karaoke.cblite and karaoke.json with its md5, ytversion.txt, scversion.txt), songs/, song_images/,
 * youtube/.
 */
public class NasServer {
    public static final String HOST = "127.0.0.250";
    // the routes asked on either port, in order
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final File root;
    private final NanoHTTPD list;
    private final NanoHTTPD files;

    public NasServer(File root) throws IOException {
        this.root = root;
        list = new NanoHTTPD(HOST, 9999) {
            @Override
            public Response serve(IHTTPSession session) {
                requests.add(session.getUri());
                System.out.println("nas: " + session.getUri());
                return serveList(session.getUri(), session.getParms());
            }
        };
        files = new NanoHTTPD(HOST, 8888) {
            @Override
            public Response serve(IHTTPSession session) {
                requests.add(session.getUri());
                System.out.println("nas: " + session.getUri());
                return serveFile(session.getUri());
            }
        };
        list.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        files.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    public void stop() {
        list.stop();
        files.stop();
    }

    private synchronized NanoHTTPD.Response serveList(String uri, Map<String, String> params) {
        try {
            if (uri.equals("/serial")) {
                Properties nas = new Properties();
                try (InputStream in = new FileInputStream(new File(root, "nas.properties"))) {
                    nas.load(in);
                }
                JsonObject data = new JsonObject();
                data.addProperty("serial", nas.getProperty("serial"));
                data.addProperty("KTVId", nas.getProperty("ktv"));
                JsonObject answer = new JsonObject();
                answer.add("data", data);
                return json(answer);
            }
            if (uri.equals("/karaoke/song/listFromLastUpdate")) {
                long lastUpdate = Long.parseLong(params.get("lastUpdate"));
                int number = Integer.parseInt(params.get("number"));
                int page = Integer.parseInt(params.get("page"));
                JsonArray newer = new JsonArray();
                for (JsonElement song : catalogue()) {
                    if (song.getAsJsonObject().get("updated").getAsLong() >= lastUpdate) {
                        newer.add(song);
                    }
                }
                JsonArray pageSongs = new JsonArray();
                for (int i = (page - 1) * number; i >= 0 && i < Math.min(newer.size(), page * number); i++) {
                    pageSongs.add(newer.get(i));
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("pageIndex", page);
                answer.addProperty("pageTotal", (newer.size() + number - 1) / number);
                answer.add("song", pageSongs);
                return json(answer);
            }
            if (uri.equals("/get_song_play")) {
                // the play is counted in the requests; the song must be one of the NAS's
                for (JsonElement song : catalogue()) {
                    if (song.getAsJsonObject().get("id").getAsString().equals(params.get("song_id"))) {
                        return NanoHTTPD.newFixedLengthResponse("{\"status\":\"ok\"}");
                    }
                }
                return notFound();
            }
            if (uri.equals("/importExternalSong")) {
                // the USB drive's files join the catalogue (hidden ones with isL4=true) and move to songs/
                JsonArray songs = catalogue();
                JsonArray imported = new JsonArray();
                File[] usb = new File(root, "usb").listFiles();
                for (File file : usb == null ? new File[0] : usb) {
                    String name = file.getName();
                    JsonObject song = new JsonObject();
                    song.addProperty("id", "usb-" + name);
                    song.addProperty("fullName", name.replaceFirst("\\.[^.]*$", ""));
                    song.addProperty("fileDownload", name);
                    song.addProperty("hidden", Boolean.parseBoolean(params.get("isL4")));
                    song.addProperty("updated", System.currentTimeMillis() / 1000L);
                    new File(root, "songs").mkdirs();
                    if (file.renameTo(new File(root, "songs/" + name))) {
                        songs.add(song);
                        imported.add(song);
                    }
                }
                Files.write(new File(root, "songs.json").toPath(), new Gson().toJson(songs).getBytes(StandardCharsets.UTF_8));
                return json(imported);
            }
        } catch (Exception e) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, "text/plain", e.toString());
        }
        return notFound();
    }

    private NanoHTTPD.Response serveFile(String uri) {
        try {
            File file = new File(root, uri).getCanonicalFile();
            if (!file.getPath().startsWith(root.getCanonicalPath() + File.separator)) {
                return notFound();
            }
            if (file.isDirectory()) {
                return NanoHTTPD.newFixedLengthResponse("");
            }
            if (file.isFile()) {
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, NanoHTTPD.getMimeTypeForFile(uri),
                        new FileInputStream(file), file.length());
            }
        } catch (Exception e) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
        }
        return notFound();
    }

    private JsonArray catalogue() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(root, "songs.json").toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private static NanoHTTPD.Response json(JsonElement answer) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", answer.toString());
    }

    private static NanoHTTPD.Response notFound() {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "not found");
    }
}
