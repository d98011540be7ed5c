/*
 * Runs a foreground Android service that hosts an embedded NanoHTTPD server on port 8787 and
 * serves files below a root folder. onStartCommand reads a START_SERVER or STOP_SERVER action; a
 * start resolves the root path from the root_path extra, HanetFileManager.findRightHDD or a fixed
 * mount point and hands it to startNewServer, which first shuts any running server down. Each
 * start and stop is broadcast as a SERVER_STATE intent, and a start that throws schedules another
 * try two seconds later on mHandler. The inner server serves only URIs whose folder is
 * song_images, singer_images, datas or auto_sync and answers requests outside them with 404.
 */
package com.syvitro.playxpro.server;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.syvitro.playxpro.constants.IHanetConstants;
import com.syvitro.playxpro.dataHandler.DataUtils;
import com.syvitro.playxpro.dataMng.HanetFileManager;
import com.syvitro.utils.DBLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HanetHttpServerService extends Service implements IHanetConstants {

    private final static String TAG = "HanetHttpServerService";

    /**
     * Non-null only while a server runs: startShutDownServer clears it and startNewServer builds
     * one only when it is null.
     */
    private SyncDataHTTPDServer server;
    /**
     * Delayed retries run on this handler's thread, and startShutDownServer removes all of its
     * pending callbacks.
     */
    private Handler mHandler = new Handler();
    /**
     * Last requested root, read by the delayed retry in autoStartServer.
     */
    private String mRootPath;
    /**
     * Lets startForeground run only on the first non-null start intent.
     */
    private boolean isStart;

    private class SyncDataHTTPDServer extends NanoHTTPD {
        private String rootPath;

        public SyncDataHTTPDServer(int port) throws IOException {
            super(port);
        }

        public void setRootPath(String rootPath) {
            this.rootPath = rootPath;
        }

        /**
         * Both paths are resolved canonically, so ".." segments and links are expanded before
         * comparing; the separator suffix stops a sibling such as /mnt/usb_storage2 passing as
         * inside /mnt/usb_storage.
         */
        private boolean isInsideRoot(File file) throws IOException {
            String base = new File(rootPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        }

        @Override
        public Response serve(IHTTPSession session) {

            try {

                if (session != null) {
                    Map<String, String> parms = new HashMap<String, String>();
                    Method method = session.getMethod();
                    // Parses the request body into parms for PUT and POST; an IOException gives
                    // 500 and a ResponseException keeps its own status instead of falling through
                    // to 404.
                    if (method != null && Method.PUT.equals(method) || Method.POST.equals(method)) {
                        try {
                            session.parseBody(parms);
                        } catch (IOException ioe) {
                            return new Response(Response.Status.INTERNAL_ERROR, "text/plain", "SERVER INTERNAL ERROR: IOException: " + ioe.getMessage());
                        } catch (ResponseException re) {
                            return new Response(re.getStatus(), "text/plain", re.getMessage());
                        }
                    }
                    // Get the URL parameters
                    session.getParms().put("NanoHttpd.QUERY_STRING", session.getQueryParameterString());

                    // Find the file in the root directory
                    String uri = session.getUri();
                    if (uri != null) {
                        // The folder is the text between the leading slash and the last slash,
                        // e.g. /datas/a.zip gives "datas" and /song_images/x/1.png gives
                        // "song_images/x".
                        int lastSlash = uri.lastIndexOf("/");
                        String folder = uri.substring(1, lastSlash);
                        if (folder != null) {
                            // song_images, singer_images and auto_sync may appear anywhere in the
                            // folder path, while datas must be the whole folder.
                            if (!folder.contains("song_images") && !folder.contains("singer_images") && !folder.equals("datas") && !folder.contains("auto_sync")) {
                                // Only the known data folders are served
                            } else {
                                // The extension is everything after the last dot, e.g. "png" for
                                // /song_images/1.png; with no dot the whole URI is taken.
                                int lastDot = uri.lastIndexOf(".");
                                String postFix = uri.substring(lastDot + 1);

                                // Output the context of the file
                                File file = new File(rootPath + uri);
                                // Checked before any file access, so a URI resolving outside
                                // rootPath gets the same 404 as a missing file.
                                if (!isInsideRoot(file)) {
                                    return new Response(Response.Status.NOT_FOUND, "text/plain", "Error 404: File not found!");
                                }
                                FileInputStream fis = null;
                                boolean exists = file.exists();
                                if (!exists || !file.isFile()) {
                                    // A missing png or jpg image gets a redirect whose Location
                                    // comes from DataUtils.getVendorUrl applied to a remote path
                                    // plus the file name; song images use the imgfile folder and
                                    // singer images img_singers.
                                    if (folder.contains("song_images")) {
                                        String reLink = "";
                                        if(postFix.equalsIgnoreCase("png")){
                                            final Response rs = new Response(Response.Status.REDIRECT, "image/png", reLink);
                                            rs.addHeader("Location", DataUtils.getVendorUrl(String.format("http://cdn-images.media-host.example/%1$s/%2$s", "imgfile", file.getName())));
                                            return rs;
                                        }
                                        else if(postFix.equalsIgnoreCase("jpg")){
                                            final Response rs = new Response(Response.Status.REDIRECT, "image/jpg", reLink);
                                            rs.addHeader("Location", DataUtils.getVendorUrl(String.format("http://cdn-images.media-host.example/%1$s/%2$s", "imgfile", file.getName())));
                                            return rs;
                                        }
                                    }
                                    if(folder.contains("singer_images")){
                                        String reLink = "";
                                        if(postFix.equalsIgnoreCase("png")){
                                            final Response rs = new Response(Response.Status.REDIRECT, "image/png", reLink);
                                            rs.addHeader("Location", DataUtils.getVendorUrl(String.format("http://cdn-images.media-host.example/%1$s/%2$s", "img_singers", file.getName())));
                                            return rs;
                                        }
                                        else if(postFix.equalsIgnoreCase("jpg")){
                                            final Response rs = new Response(Response.Status.REDIRECT, "image/jpg", reLink);
                                            rs.addHeader("Location", DataUtils.getVendorUrl(String.format("http://cdn-images.media-host.example/%1$s/%2$s", "img_singers", file.getName())));
                                            return rs;
                                        }
                                    }
                                } else {
                                    fis = new FileInputStream(file);
                                }

                                // Only png and jpg are streamed from the image folders; any other
                                // extension there falls through to the checks below.
                                if (folder.contains("song_images") || folder.contains("singer_images")) {
                                    if (postFix.equalsIgnoreCase("png")) {
                                        return new Response(Response.Status.OK, "image/png", fis);
                                    }

                                    if (postFix.equalsIgnoreCase("jpg")) {
                                        return new Response(Response.Status.OK, "image/jpg", fis);
                                    }
                                }
                                // A missing file in datas or auto_sync ends in 404.
                                if (fis == null) {
                                    return new Response(Response.Status.NOT_FOUND, "text/plain", "Error 404: File not found!");
                                }
                                // auto_sync serves its songs to the KTV's other boxes.
                                if (folder.contains("auto_sync")) {
                                    return new Response(Response.Status.OK, "application/octet-stream", fis);
                                }
                                // From datas only cblite and zip files are sent, both as raw
                                // bytes.
                                if (folder.equalsIgnoreCase("datas")) {
                                    if (postFix.equalsIgnoreCase("cblite")) {
                                        return new Response(Response.Status.OK, "application/octet-stream", fis);
                                    } else if (postFix.equalsIgnoreCase("zip")) {
                                        return new Response(Response.Status.OK, "application/octet-stream", fis);
                                    }
                                }
                                // any other file is not served: its stream is closed before the 404
                                fis.close();
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached for unlisted folders, a null session or URI, unserved extensions and any
            // exception caught above.
            return new Response(Response.Status.NOT_FOUND, "text/plain", "Error 404: File not found!");
        }
    }

    /**
     * The current server is always stopped first, so a second call restarts on the new path.
     */
    private void startNewServer(String path) {
        startShutDownServer();
        mRootPath = path;
        try {
            if (server == null) {
                // Fixed port; if it cannot be used, start throws and the retry loop below begins.
                int port = 8787;
                this.server = new SyncDataHTTPDServer(port);
                this.server.setRootPath(path);
                this.server.start();

                sendBroadcastResult("start");
            }
        } catch (Exception io) {
            io.printStackTrace();
            // Broadcasts stop and retries in two seconds, repeating until a start succeeds or
            // startShutDownServer clears the handler.
            sendBroadcastResult("stop");
            autoStartServer();
        }
    }

    public void autoStartServer() {
        DBLog.d(TAG, "==============>auto start server");
        try {
            // The runnable reads mRootPath when it fires, so it uses the latest root set by then.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startNewServer(mRootPath);
                }
            }, 2000);

        } catch (Exception io) {
            io.printStackTrace();
        }
    }

    private void sendBroadcastResult(String state) {
        Intent intent = new Intent();
        // The action is prefixed with the package name; the state extra is "start" or "stop".
        intent.setAction(getPackageName()+".action.SERVER_STATE");
        intent.putExtra("state", state);
        sendBroadcast(intent);
    }

    private void startShutDownServer() {
        // Clearing pending retries first stops an earlier scheduled start from undoing this stop
        // or restart.
        mHandler.removeCallbacksAndMessages(null);
        try {
            if (server != null) {
                server.closeAllConnections();
                server.stop();
                server = null;
            }
        } catch (Exception io) {
            io.printStackTrace();
        }
        // Broadcast even when no server was running.
        sendBroadcastResult("stop");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                if (!isStart) {
                    isStart = true;
                    // Uses notification id 32 with an empty Notification.
                    startForeground(32, new Notification());
                }
                String action = intent.getAction();
                if (action != null) {
                    if (action.equalsIgnoreCase(getPackageName() + ".action.START_SERVER")) {
                        String path = intent.getStringExtra("root_path");
                        // A missing extra or "auto" asks HanetFileManager.findRightHDD for the
                        // root; if that gives null or empty, /mnt/usb_storage is used.
                        if(path == null || path.equalsIgnoreCase("auto")) path = HanetFileManager.findRightHDD(HanetHttpServerService.this);
                        if(path == null || path.equalsIgnoreCase("")) path = "/mnt/usb_storage";
                        startNewServer(path);
                    } else if (action.equalsIgnoreCase(getPackageName() + ".action.STOP_SERVER")) {
                        startShutDownServer();
                    }
                }
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the server and any pending retry when the service is destroyed.
        startShutDownServer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }
}
