/*
 * Connects to the local sync daemon and offers blocking lookups against the registry.
 * onStartCommand starts at most one connect thread, which re-reads config.xml every ten seconds
 * until the daemon reports its device ID, then publishes the client in the static sRestApi and
 * broadcasts a reshare request to the screens. getEventProcessor uses that client to find the
 * shared folder and keeps one FileObserver on it, replacing it only when the path changes.
 * onDestroy clears both, so getRestApi returns null until a restarted service reconnects.
 */
package com.quanerix.syncthingandroid.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;
import android.os.IBinder;
import android.util.Xml;

import com.google.gson.Gson;
import com.quanerix.syncthingandroid.constanst.ISyncHanetConstanst;
import com.quanerix.syncthingandroid.object.DeviceInfoObject;
import com.quanerix.syncthingandroid.object.ListKtvDeviceObject;
import com.quanerix.syncthingandroid.webservice.RestApi;
import com.syvitro.utils.StringUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Connects to the local sync daemon (address and API key from its config.xml in the app's files
 * dir) and keeps the RestApi while the daemon answers; static calls to the KTV registry.
 * The registry base is URL_KTV_END_POINT unless the system property "sync.ktv.endpoint" is set.
 */
public class SyncNetService extends Service implements ISyncHanetConstanst {

    /**
     * Read on every registry call, so setting the property switches the registry base without
     * restarting.
     */
    public static final String PROPERTY_END_POINT = "sync.ktv.endpoint";
    /**
     * Value of the "action" extra that asks screens to share the folder again; DeviceHandle sends
     * it too.
     */
    public static final int TYPE_RESHARE = 2;
    /**
     * Used when config.xml has no address inside gui; only its port is kept.
     */
    private static final String DEFAULT_GUI_ADDRESS = "127.0.0.1:8384";
    private static final long RETRY_CONNECT_MS = 10 * 1000;

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Written by the connect thread and read from UI and worker threads; volatile makes the
     * published client visible to them.
     */
    private static volatile RestApi sRestApi;
    /**
     * These two are changed only inside the class-synchronized methods; sObservedPath is the path
     * the current observer watches, null when there is none.
     */
    private static FileObserver sFolderObserver;
    private static String sObservedPath;

    private Thread mConnectThread;

    public static RestApi getRestApi() {
        return sRestApi;
    }

    /**
     * Blocking network call, so callers must be off the UI thread. The sign is computed on the raw
     * ktvId, while the query carries the URL-encoded one.
     */
    public static ListKtvDeviceObject getListKtvDevices(String ktvId) {
        return getFromServer(REGION_GET_DEVICE + KEY_KTV_ID + SIGN_EQUAL + encode(ktvId)
                + AND + KEY_SIGN + SIGN_EQUAL + sign(ktvId), ListKtvDeviceObject.class);
    }

    public static DeviceInfoObject getDeviceInfoObject(String serial) {
        return getFromServer(REGION_DEVICE + KEY_DEVICE_ID + SIGN_EQUAL + encode(serial)
                + AND + KEY_SIGN + SIGN_EQUAL + sign(serial), DeviceInfoObject.class);
    }

    /**
     * Watches the app's shared folder (id FOLDER_ID) of the daemon and broadcasts ACTION_OBSERVER
     * (extras "event": FileObserver mask, "data": path) for its file changes. Returns the watcher,
     * null when the daemon is not ready or has no such folder.
     */
    public static synchronized FileObserver getEventProcessor(Context context) {
        // Reads the volatile field once so a concurrent onDestroy cannot null it between the check
        // and the use.
        RestApi api = sRestApi;
        String path = null;
        // getFolders is a blocking HTTP call made while holding the class lock, so stopObserver
        // and other callers wait for it; callers must be off the UI thread.
        List<RestApi.Folder> folders = api == null ? null : api.getFolders();
        if (folders != null) {
            // Only the part of FOLDER_ID before its first '%' is matched, as a prefix of the
            // folder id; FOLDER_ID must contain a '%' for this substring to work.
            String prefix = FOLDER_ID.substring(0, FOLDER_ID.indexOf('%'));
            for (RestApi.Folder folder : folders) {
                if (folder.id != null && folder.id.startsWith(prefix) && !StringUtils.isEmptyString(folder.path)) {
                    path = folder.path;
                    break;
                }
            }
        }
        // Same path as before: the running observer is kept instead of being restarted, so no
        // events fall in a gap.
        if (path != null && path.equals(sObservedPath)) {
            return sFolderObserver;
        }
        // Path changed, folder gone or daemon not ready: the old watcher is stopped first, and
        // with no path null is returned.
        stopObserver();
        if (path != null) {
            final Context appContext = context.getApplicationContext();
            // Watches entries created, moved in or deleted directly in this folder, not in its
            // subfolders.
            sFolderObserver = new FileObserver(path, FileObserver.CREATE | FileObserver.MOVED_TO | FileObserver.DELETE) {
                @Override
                public void onEvent(int event, String file) {
                    Intent intent = new Intent(ACTION_OBSERVER);
                    intent.setPackage(appContext.getPackageName());
                    intent.putExtra(KEY_EVENT, event);
                    intent.putExtra(KEY_DATA, file);
                    appContext.sendBroadcast(intent);
                }
            };
            sFolderObserver.startWatching();
            sObservedPath = path;
        }
        return sFolderObserver;
    }

    private static synchronized void stopObserver() {
        if (sFolderObserver != null) {
            sFolderObserver.stopWatching();
        }
        sFolderObserver = null;
        sObservedPath = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while connected or still connecting does nothing; START_STICKY has the system
        // restart the service after it is killed, so connecting resumes.
        if (sRestApi == null && (mConnectThread == null || !mConnectThread.isAlive())) {
            mConnectThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            }, "SyncNetConnect");
            mConnectThread.start();
        }
        return START_STICKY;
    }

    /** Retries until the daemon answers, then tells the screens to share the folder again. */
    private void connect() {
        // Ends when onDestroy interrupts the thread; an interrupt during the sleep exits through
        // the catch.
        while (!Thread.currentThread().isInterrupted()) {
            // Re-read on every try, since the daemon may write or change config.xml after the
            // service starts.
            RestApi api = readRestApi(new File(getFilesDir(), "config.xml"));
            String localId = api == null ? null : api.readLocalDeviceId();
            // The client is published only once the daemon has answered with an ID.
            if (!StringUtils.isEmptyString(localId)) {
                sRestApi = api;
                Intent intent = new Intent(ACTION_RESTART);
                intent.setPackage(getPackageName());
                intent.putExtra(KEY_ACTION, TYPE_RESHARE);
                intent.putExtra(KEY_DATA, localId);
                sendBroadcast(intent);
                return;
            }
            try {
                Thread.sleep(RETRY_CONNECT_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The daemon's GUI port and API key from its config.xml; the host is always 127.0.0.1. */
    private static RestApi readRestApi(File config) {
        // A missing config gives null, and connect tries again after the pause.
        if (!config.isFile()) {
            return null;
        }
        String address = DEFAULT_GUI_ADDRESS;
        String apiKey = null;
        try (InputStream in = new FileInputStream(config)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            boolean inGui = false;
            // inGui limits address and apikey to those inside the gui element, ignoring same-named
            // tags elsewhere in the config.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    if ("gui".equals(parser.getName())) {
                        inGui = true;
                    } else if (inGui && "address".equals(parser.getName())) {
                        address = parser.nextText().trim();
                    } else if (inGui && "apikey".equals(parser.getName())) {
                        apiKey = parser.nextText().trim();
                    }
                } else if (type == XmlPullParser.END_TAG && "gui".equals(parser.getName())) {
                    inGui = false;
                }
            }
        } catch (Exception e) {
            // A parse or read error is treated like a missing file: null and a later retry.
            e.printStackTrace();
            return null;
        }
        if (StringUtils.isEmptyString(apiKey)) {
            return null;
        }
        String port = address.substring(address.lastIndexOf(':') + 1);
        return new RestApi("http://127.0.0.1:" + port, apiKey);
    }

    @Override
    public void onDestroy() {
        // Stops the retry loop so it does not publish a client after the service is gone.
        if (mConnectThread != null) {
            mConnectThread.interrupt();
        }
        // Screens then see no client, and the next onStartCommand starts a new connect thread.
        sRestApi = null;
        stopObserver();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static String getEndPoint() {
        return System.getProperty(PROPERTY_END_POINT, URL_KTV_END_POINT);
    }

    /**
     * MD5 of the value followed by two fixed constants; both registry lookups use the same scheme.
     */
    private static String sign(String value) {
        return StringUtils.getMD5(value + SIGN_SHIFT + SIGN_HANET_2016);
    }

    /**
     * null is sent as an empty string, and an encoding failure also gives an empty string.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Blocking GET of base/region; the JSON answer (any HTTP code) parsed into type, null on failure. */
    private static <T> T getFromServer(String region, Class<T> type) {
        // Runs on the caller's thread with the shared client; an error answer with a JSON body
        // still parses, and a non-JSON body throws inside and gives null.
        Request request = new Request.Builder().url(getEndPoint() + SPLITER + region).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            String body = response.body() == null ? null : response.body().string();
            return StringUtils.isEmptyString(body) ? null : new Gson().fromJson(body, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
