/*
 * Loads stubs/test/data/vendor.json once at construction, copies each KTV's boxes into a
 * serial-keyed map stamped with their KTVId, and starts on a free loopback port. Each request is
 * logged to requests and queries and its body is read; then route() answers under the server's
 * lock, and a null from it passes the request to songs, then ads, and finally a 404. The sign and
 * config-token checks compare an MD5 hex digest of fixed fields plus a salt with a parameter,
 * case-insensitively, while a sign-in token must match exactly the digest of its text before the
 * first dot, the serial and the token salt. PINs are six-digit codes, redrawn on collision and
 * kept with their device, pin data and an expiry two hours ahead; getPinData refuses them once
 * that time passes. add-device replaces any earlier record for the serial, so a box can move from
 * one KTV to another.
 */
package com.syvitro.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the vendor's servers (API, config and pxo hosts, the KTV registry), on loopback. Runs and tests point
 * the app at it with the system properties "playx.server.url" and "sync.ktv.endpoint" (url() + "pxo/KTV"). It starts
 * from stubs/test/data/vendor.json (KTVs and their boxes, settings and warranty per box serial, YouTube keys, prelink)
 * and keeps what the boxes tell it: boxes added to KTVs, PINs with their pin data, tracking reports. Sign-in hands out
 * a fresh token; the licence route always refuses.
 */
public class VendorServer extends NanoHTTPD {
    // the same salts the box signs with
    private static final String TOKEN_SALT = "TOKEN_SALT_PLACEHOLDER";
    private static final String SIGN_SALT = "YOUR_SIGN_SALT";
    private static final long PIN_SECONDS = 2 * 60 * 60;

    // the routes asked, in order
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    // the same, each with its query string
    public final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
    // the tracking reports, as they came: route and fields
    public final List<String> tracking = Collections.synchronizedList(new ArrayList<String>());
    public final SongRoutes songs = new SongRoutes(this);
    private final JsonObject data;
    private final Map<String, JsonObject> boxes = new LinkedHashMap<>(); // serial -> record, with its KTVId
    private final Map<String, String[]> pins = new LinkedHashMap<>();   // PIN -> {deviceId, pinData, expiry ms}, oldest first
    private final Random random = new Random();
    public final AdRoutes ads = new AdRoutes();

    public VendorServer() throws IOException {
        super("127.0.0.1", 0);
        data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/test/data/vendor.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> ktv : data.getAsJsonObject("ktvs").entrySet()) {
            for (JsonElement box : ktv.getValue().getAsJsonObject().getAsJsonArray("boxes")) {
                JsonObject record = box.getAsJsonObject();
                record.addProperty("KTVId", ktv.getKey());
                boxes.put(record.get("deviceId").getAsString(), record);
            }
        }
        start(SOCKET_READ_TIMEOUT, true);
    }

    public String url() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    /** The KTV the registry holds this box in, or null. */
    public synchronized String ktvOf(String serial) {
        JsonObject box = boxes.get(serial);
        return box == null ? null : box.get("KTVId").getAsString();
    }

    /** The PIN issued last for this pin data, or null. */
    public synchronized String pinFor(String pinData) {
        String found = null;
        for (Map.Entry<String, String[]> pin : pins.entrySet()) {
            if (pin.getValue()[1].equals(pinData)) {
                found = pin.getKey();
            }
        }
        return found;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        requests.add(uri);
        queries.add(uri + "?" + session.getQueryParameterString());
        Map<String, String> files = new HashMap<>();
        try {
            // read the body, or the next request on a kept-alive connection would start inside it
            session.parseBody(files);
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json", "{\"err\":400}");
        }
        @SuppressWarnings("deprecation")
        Map<String, String> params = session.getParms();
        String token = session.getHeaders().get("authorization");
        String base = "http://" + session.getHeaders().get("host") + "/";
        synchronized (this) {
            Response response = route(uri, params, token, base);
            if (response != null) {
                return response;
            }
        }
        Response song = songs.serve(uri, params, null);
        if (song != null) {
            return song;
        }
        Response ad = ads.serve(uri, params, files.get("postData"));
        if (ad != null) {
            return ad;
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json", "{\"err\":404,\"msg\":\"no route " + uri + "\"}");
    }

    private Response route(String uri, Map<String, String> p, String token, String base) {
        String serial = p.get("deviceId");
        switch (uri) {
            case "/token": {
                // "<id>.<md5(id + serial + salt)>": a token of an earlier run of the stand-in still holds
                String id = UUID.randomUUID().toString();
                String issued = id + "." + md5(id + serial + TOKEN_SALT);
                return json("{\"err\":0,\"msg\":\"\",\"data\":{\"token\":\"" + issued + "\",\"dApi\":\"\",\"timeout\":\"60\"}}");
            }
            case "/pxo/device/isActivated":
                return json("{\"status\":\"NOT_ACTIVATED\",\"message\":\"this box has no licence\"}");
            case "/karaoke/device/settings2": {
                if (!signedIn(token, serial)) {
                    return envelope(401, "invalid token", null);
                }
                JsonObject settings = settings(serial, base);
                return envelope(0, settings == null ? "no settings for " + serial : "", settings);
            }
            case "/getsetting2": {
                JsonObject settings = signedConfig(p) ? settings(p.get("serial"), base) : null;
                if (settings == null) {
                    return error(Response.Status.FORBIDDEN, "no settings");
                }
                JsonObject answer = new JsonObject();
                for (String key : new String[]{"youtube", "youtubeServer", "settingDevice"}) {
                    answer.add(key, settings.get(key));
                }
                return json(answer.toString());
            }
            case "/getprelink":
                return signedConfig(p) ? json(data.get("prelink").toString().replace("{base}", base)) : error(Response.Status.FORBIDDEN, "bad token");
            case "/karaoke/ktv/get-by-id": {
                JsonObject ktv = ktv(p.get("ktvid"));
                if (!signedIn(token, serial)) {
                    return envelope(401, "invalid token", null);
                }
                if (ktv == null) {
                    return envelope(1, "KTV " + p.get("ktvid") + " does not exist", null);
                }
                JsonObject info = new JsonObject();
                info.addProperty("KTVId", p.get("ktvid"));
                for (String key : new String[]{"KTVName", "address", "phone", "email", "owner", "cityCode"}) {
                    info.add(key, ktv.get(key));
                }
                info.addProperty("isConfirm", p.get("ktvid").equals(ktvOf(serial)));
                return envelope(0, "", info);
            }
            case "/karaoke/ktv/add-device": {
                if (!signedIn(token, serial)) {
                    return envelope(401, "invalid token", null);
                }
                if (ktv(p.get("ktvid")) == null) {
                    return envelope(1, "KTV " + p.get("ktvid") + " does not exist", null);
                }
                JsonObject box = new JsonObject();
                box.addProperty("deviceId", serial);
                box.addProperty("KTVId", p.get("ktvid"));
                box.addProperty("label", p.get("label"));
                box.addProperty("introductId", p.get("introductId"));
                box.addProperty("nas_id", p.get("nas_id"));
                boxes.put(serial, box);
                return envelope(0, "added to " + p.get("ktvid"), null);
            }
            case "/pxo/KTV/v2/getDevices":
                return devices(p.get("KTVId"), p.get("sign"));
            case "/pxo/KTV/device": {
                JsonObject box = boxes.get(serial);
                if (!md5(serial + "_" + SIGN_SALT).equalsIgnoreCase(p.get("sign")) || box == null) {
                    return json("{\"status\":\"NOT_FOUND\",\"message\":\"no box " + serial + "\"}");
                }
                return json(deviceInfo(box).toString());
            }
            case "/pxo/device/getPinData": {
                String[] pin = pins.get(p.get("pinCode"));
                if (!signed(p, "deviceId", "pinCode", "ts", "KTVId") || pin == null || Long.parseLong(pin[2]) < System.currentTimeMillis()) {
                    return error(Response.Status.NOT_FOUND, "no such PIN");
                }
                return json(pinAnswer(p.get("pinCode"), pin));
            }
            case "/pxo/device/getPinCode": {
                if (!signed(p, "deviceId", "pinData", "ts", "KTVId")) {
                    return error(Response.Status.FORBIDDEN, "bad sign");
                }
                String code;
                do {
                    code = String.format("%06d", random.nextInt(1000000));
                } while (pins.containsKey(code));
                String[] pin = {serial, p.get("pinData"), String.valueOf(System.currentTimeMillis() + PIN_SECONDS * 1000)};
                pins.put(code, pin);
                return json(pinAnswer(code, pin));
            }
            case "/pxo/KTV/smartlist/getYoutubeApiKey":
                return youtubeKey(p);
            case "/pxo/device/warranty": {
                JsonElement warranty = data.getAsJsonObject("warranty").get(serial);
                if (!md5(serial + "_" + SIGN_SALT).equalsIgnoreCase(p.get("sign")) || warranty == null) {
                    return json("{\"status\":\"NOT_FOUND\",\"message\":\"no warranty for " + serial + "\"}");
                }
                return json("{\"status\":\"OK\",\"message\":\"\",\"data\":" + warranty + "}");
            }
            case "/hanet/tracking":
            case "/pxo/device/tracking": {
                String report = uri + " " + p;
                tracking.add(report);
                System.out.println("vendor stand-in: tracking " + report);
                return json("{\"err\":0,\"msg\":\"\"}");
            }
            case "/apps/nanohttp.apk":
                return newFixedLengthResponse(Response.Status.OK, "application/vnd.android.package-archive", "PK stand-in apk " + uri);
            default:
                return null;
        }
    }

    // The settings of a box as the file holds them, its KTV from the registry.
    private JsonObject settings(String serial, String base) {
        JsonElement settings = serial == null ? null : data.getAsJsonObject("settings").get(serial);
        if (settings == null) {
            return null;
        }
        JsonObject copy = JsonParser.parseString(settings.toString().replace("{base}", base)).getAsJsonObject();
        String ktv = ktvOf(serial);
        copy.getAsJsonObject("settingDevice").addProperty("ktvid", ktv == null ? "" : ktv);
        return copy;
    }

    private Response devices(String ktvId, String sign) {
        JsonObject ktv = ktv(ktvId);
        if (ktv == null || !md5(ktvId + "_" + SIGN_SALT).equalsIgnoreCase(sign)) {
            return json("{\"status\":\"NOT_FOUND\",\"message\":\"KTV " + ktvId + " does not exist\"}");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "OK");
        answer.addProperty("ktvId", ktvId);
        answer.add("ktvName", ktv.get("KTVName"));
        answer.add("cityCode", ktv.get("cityCode"));
        JsonArray list = new JsonArray();
        for (JsonObject box : boxes.values()) {
            if (box.get("KTVId").getAsString().equals(ktvId)) {
                JsonObject info = new JsonObject();
                info.add("introductId", box.get("introductId"));
                info.add("label", box.get("label"));
                info.add("deviceInfoObject", deviceInfo(box));
                list.add(info);
                // the first box of a KTV downloads for it
                if (!answer.has("introductId")) {
                    answer.add("introductId", box.get("introductId"));
                }
            }
        }
        answer.add("listDevices", list);
        return json(answer.toString());
    }

    private static JsonObject deviceInfo(JsonObject box) {
        JsonObject info = new JsonObject();
        info.addProperty("status", "OK");
        info.add("KTVId", box.get("KTVId"));
        info.addProperty("isAutoUpdate", true);
        info.add("label", box.get("label"));
        info.add("introductId", box.get("introductId"));
        info.addProperty("loopTime", 3);
        return info;
    }

    // The box's key while it has quota left (quota 0), else the next of the pool.
    private Response youtubeKey(Map<String, String> p) {
        String serial = p.get("smartListId");
        String sign = md5(md5(serial + "_" + p.get("boxId") + "_" + p.get("KTVId") + "_" + SIGN_SALT));
        if (!sign.equalsIgnoreCase(p.get("sign"))) {
            return error(Response.Status.FORBIDDEN, "bad sign");
        }
        JsonArray keys = data.getAsJsonArray("youtubeKeys");
        int index = -1;
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).getAsString().equals(p.get("apiKey"))) {
                index = i;
            }
        }
        boolean exhausted = !"0".equals(p.get("quota"));
        String key = keys.get(index < 0 ? 0 : exhausted ? (index + 1) % keys.size() : index).getAsString();
        return json("{\"data\":\"" + key + "\"}");
    }

    private JsonObject ktv(String ktvId) {
        JsonElement ktv = ktvId == null ? null : data.getAsJsonObject("ktvs").get(ktvId);
        return ktv == null ? null : ktv.getAsJsonObject();
    }

    private static boolean signedIn(String token, String serial) {
        int dot = token == null ? -1 : token.indexOf('.');
        return dot > 0 && token.substring(dot + 1).equals(md5(token.substring(0, dot) + serial + TOKEN_SALT));
    }

    // the config routes' token: md5(ts + salt + serial)
    private static boolean signedConfig(Map<String, String> p) {
        return md5(p.get("ts") + TOKEN_SALT + p.get("serial")).equalsIgnoreCase(p.get("token"));
    }

    // md5 of the values joined by "_" and the sign salt
    private static boolean signed(Map<String, String> p, String... keys) {
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(p.get(key) == null ? "" : p.get(key)).append("_");
        }
        return md5(text + SIGN_SALT).equalsIgnoreCase(p.get("sign"));
    }

    private static String pinAnswer(String code, String[] pin) {
        long seconds = (Long.parseLong(pin[2]) - System.currentTimeMillis()) / 1000;
        JsonObject answer = new JsonObject();
        answer.addProperty("pinCode", code);
        answer.addProperty("pinData", pin[1]);
        answer.addProperty("expired", seconds);
        return "{\"data\":" + answer + "}";
    }

    private static Response envelope(int err, String msg, JsonElement payload) {
        JsonObject answer = new JsonObject();
        answer.addProperty("err", err);
        answer.addProperty("msg", msg);
        answer.add("data", payload);
        return json(answer.toString());
    }

    private static Response error(Response.Status status, String msg) {
        return newFixedLengthResponse(status, "application/json", "{\"message\":\"" + msg + "\"}");
    }

    private static Response json(String body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", body);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
