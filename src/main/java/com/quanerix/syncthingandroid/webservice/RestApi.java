/*
 * Wraps the daemon's REST API. Every request goes through call, which adds the API key header,
 * writes the body as JSON with Gson and turns any non-2xx answer into an IOException; send maps
 * that to true or false, and the read methods map it to null. readLocalDeviceId stores this
 * device's ID in the instance, and getDevices and getLocalDevice compare against it, so it must
 * succeed first for the local device to be filtered out or found. The HTTP client and the worker
 * are static, shared by every instance.
 */
package com.quanerix.syncthingandroid.webservice;

import android.content.Context;

import com.google.gson.Gson;
import com.quanerix.syncthingandroid.object.DeviceInfoObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the local sync daemon's REST API (Syncthing config endpoints, header X-API-Key).
 * Blocking methods must run off the UI thread; deleteDevice and runAsync queue work on one worker.
 */
public class RestApi {

    /**
     * Media type of every request body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String HEADER_API_KEY = "X-API-Key";
    private static final String PATH_DEVICES = "rest/config/devices";
    private static final String PATH_FOLDERS = "rest/config/folders";
    private static final String PATH_STATUS = "rest/system/status";
    private static final String PATH_RESTART = "rest/system/restart";

    private static final OkHttpClient CLIENT = new OkHttpClient();
    // One worker keeps the config writes in order.
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private final HttpUrl mUrl;
    private final String mApiKey;
    private final Gson mGson = new Gson();
    /**
     * null until readLocalDeviceId gets an answer, and set back to null when a later call fails.
     */
    private String mLocalDeviceId;

    /**
     * Field names are the daemon's JSON keys, since Gson maps by field name; renaming one breaks
     * the mapping.
     */
    public static class Device {
        public String deviceID;
        public String name;
        public List<String> addresses;
    }

    public static class Folder {
        public String id;
        public String label;
        public String path;
        public String type;
        public int rescanIntervalS;
        public List<Device> devices;
    }

    // A box of the KTV, as the KTV registry lists it.
    public static class SystemInfo {
        public String introductId;
        public String label;
        public DeviceInfoObject deviceInfoObject;
    }

    /**
     * Only myID is read from the status answer; Gson ignores the other keys.
     */
    private static class SystemStatus {
        String myID;
    }

    public RestApi(String url, String apiKey) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, so a bad base fails
        // here rather than on the first call.
        mUrl = HttpUrl.get(url);
        mApiKey = apiKey;
    }

    public static void runAsync(Runnable task) {
        // Tasks run one at a time in submit order; an exception ends only that task, and the
        // executor keeps serving the queue.
        WORKER.execute(task);
    }

    /** Asks the daemon for this device's ID; returns it, null when the daemon does not answer. */
    public String readLocalDeviceId() {
        try {
            // An empty body parses to null, which leaves the ID null.
            SystemStatus status = mGson.fromJson(call("GET", url(PATH_STATUS, null), null), SystemStatus.class);
            mLocalDeviceId = status == null ? null : status.myID;
        } catch (Exception e) {
            mLocalDeviceId = null;
        }
        return mLocalDeviceId;
    }

    /** This device's ID as the daemon last told it, without asking again. */
    public String getLocalDeviceId() {
        return mLocalDeviceId;
    }

    public Device getLocalDevice() {
        List<Device> devices = getDevices(true);
        // Without a known local ID this returns null even when the device list was read.
        if (devices != null && mLocalDeviceId != null) {
            for (Device device : devices) {
                if (mLocalDeviceId.equals(device.deviceID)) {
                    return device;
                }
            }
        }
        return null;
    }

    /** The configured devices, without this device unless includeLocal; null on error. */
    public List<Device> getDevices(boolean includeLocal) {
        try {
            Device[] devices = mGson.fromJson(call("GET", url(PATH_DEVICES, null), null), Device[].class);
            List<Device> list = new ArrayList<>();
            if (devices != null) {
                for (Device device : devices) {
                    // Devices without an ID are always kept, and when mLocalDeviceId is null
                    // nothing is filtered out.
                    if (includeLocal || device.deviceID == null || !device.deviceID.equals(mLocalDeviceId)) {
                        list.add(device);
                    }
                }
            }
            // An empty list means the daemon answered with no devices; null is kept for request or
            // parse failures.
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean editDevice(Device device) {
        // PUT to rest/config/devices/<deviceID> creates or replaces that device; with a null
        // deviceID the collection URL is used.
        return send("PUT", url(PATH_DEVICES, device.deviceID), device);
    }

    /** Removes the device on the worker; with restart the daemon is restarted afterwards. */
    public void deleteDevice(final Device device, Context context, final boolean restart) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // The restart is sent only after a successful delete.
                if (send("DELETE", url(PATH_DEVICES, device.deviceID), null) && restart) {
                    send("POST", url(PATH_RESTART, null), null);
                }
            }
        });
    }

    /** The configured folders; null on error. */
    public List<Folder> getFolders() {
        try {
            Folder[] folders = mGson.fromJson(call("GET", url(PATH_FOLDERS, null), null), Folder[].class);
            // An empty body becomes an empty list, so null signals errors only; the returned list
            // can be modified.
            return folders == null ? new ArrayList<Folder>() : new ArrayList<>(Arrays.asList(folders));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean editFolder(Folder folder) {
        return send("PUT", url(PATH_FOLDERS, folder.id), folder);
    }

    public boolean deleteFolder(Folder folder, Context context) {
        // Blocking, unlike deleteDevice, so callers must be off the UI thread.
        return send("DELETE", url(PATH_FOLDERS, folder.id), null);
    }

    private HttpUrl url(String path, String id) {
        // addPathSegments splits the path on '/', while addPathSegment encodes the id as a single
        // segment, so an id containing '/' stays one segment.
        HttpUrl.Builder builder = mUrl.newBuilder().addPathSegments(path);
        if (id != null) {
            builder.addPathSegment(id);
        }
        return builder.build();
    }

    private boolean send(String method, HttpUrl url, Object body) {
        try {
            call(method, url, body);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private String call(String method, HttpUrl url, Object body) throws IOException {
        RequestBody requestBody = null;
        // Objects are sent as JSON; POST and PUT without one get an empty JSON body because OkHttp
        // rejects those methods with no body; GET and DELETE send none.
        if (body != null) {
            requestBody = RequestBody.create(JSON, mGson.toJson(body));
        } else if ("POST".equals(method) || "PUT".equals(method)) {
            requestBody = RequestBody.create(JSON, "");
        }
        Request request = new Request.Builder()
                .url(url)
                .header(HEADER_API_KEY, mApiKey)
                .method(method, requestBody)
                .build();
        // The response is closed even when the IOException is thrown, freeing the connection; the
        // body is read fully before that.
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + method + " " + url);
            }
            return response.body() == null ? "" : response.body().string();
        }
    }
}
