/*
 * Writes the app's shared-folder entry into the daemon's config from the caller's values.
 * editFolder reads the daemon's folder list, reuses the entry whose id matches or starts a new
 * one, overwrites its settings and PUTs it back. Both HTTP calls run on RestApi's single worker,
 * so they stay ordered with other queued config writes. The device list is replaced, not merged,
 * so devices missing from deviceIds stop sharing the folder.
 */
package com.quanerix.syncthingandroid.handle;

import com.quanerix.syncthingandroid.constanst.ISyncHanetConstanst;
import com.quanerix.syncthingandroid.webservice.RestApi;

import java.util.ArrayList;
import java.util.List;

public class FolderHandle {

    /**
     * Folder type values as the daemon's config spells them.
     */
    private static final String TYPE_SEND_RECEIVE = "sendreceive";
    private static final String TYPE_SEND_ONLY = "sendonly";

    /**
     * Creates or updates the shared folder on the RestApi worker: label, path, rescan every
     * RESCAN_INTERVALS_TIME s, shared with deviceIds. With little free space the box stops
     * receiving (send-only).
     */
    public static void editFolder(final RestApi api, final String label, final String id, final String path,
                                  final boolean isSpaceLow, final ArrayList<String> deviceIds) {
        // Without a client nothing is queued and the call returns silently.
        if (api == null) {
            return;
        }
        RestApi.runAsync(new Runnable() {
            @Override
            public void run() {
                List<RestApi.Folder> folders = api.getFolders();
                // If the list cannot be read, the edit is dropped rather than treated as a new
                // folder.
                if (folders == null) {
                    return;
                }
                RestApi.Folder folder = null;
                for (RestApi.Folder item : folders) {
                    // id must not be null; the comparison is made on it.
                    if (id.equals(item.id)) {
                        folder = item;
                        break;
                    }
                }
                if (folder == null) {
                    folder = new RestApi.Folder();
                    folder.id = id;
                }
                folder.label = label;
                folder.path = path;
                folder.type = isSpaceLow ? TYPE_SEND_ONLY : TYPE_SEND_RECEIVE;
                folder.rescanIntervalS = ISyncHanetConstanst.RESCAN_INTERVALS_TIME;
                // Each device is sent with its ID only; a null deviceIds leaves the folder shared
                // with no device.
                folder.devices = new ArrayList<>();
                if (deviceIds != null) {
                    for (String deviceId : deviceIds) {
                        RestApi.Device device = new RestApi.Device();
                        device.deviceID = deviceId;
                        folder.devices.add(device);
                    }
                }
                api.editFolder(folder);
            }
        });
    }
}
