/*
 * Registers a box from the registry with the local sync daemon as a peer, and after the last box
 * of a batch asks the screens to share the folder again. createOrUpdateDevices takes the current
 * RestApi on the calling thread, then does the device PUT on RestApi's single worker, so it queues
 * in order behind other config writes. The broadcast is limited to this app's package, and the
 * callback runs on that worker thread, not the UI thread.
 */
package com.quanerix.syncthingandroid.handle;

import android.content.Context;
import android.content.Intent;

import com.quanerix.syncthingandroid.constanst.ISyncHanetConstanst;
import com.quanerix.syncthingandroid.service.SyncNetService;
import com.quanerix.syncthingandroid.webservice.RestApi;
import com.syvitro.utils.StringUtils;

import java.util.ArrayList;

public class DeviceHandle {

    /**
     * Gets whether the daemon accepted the device PUT; false also when there was no daemon client
     * or the box had no ID.
     */
    public interface IDeviceCallback {
        void onResult(boolean isSuccess);
    }

    /**
     * Adds the KTV box to the daemon (or renames it) on the RestApi worker. After the final box of
     * the list the screens are asked (ACTION_RESTART, type 2) to share the folder again.
     */
    public static void createOrUpdateDevices(final Context context, final RestApi.SystemInfo systemInfo,
                                             final boolean isFinal, final IDeviceCallback callback) {
        final RestApi api = SyncNetService.getRestApi();
        // The queued task holds the application context rather than the screen that was passed in.
        final Context appContext = context.getApplicationContext();
        RestApi.runAsync(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = false;
                if (api != null && systemInfo != null && !StringUtils.isEmptyString(systemInfo.introductId)) {
                    RestApi.Device device = new RestApi.Device();
                    device.deviceID = systemInfo.introductId;
                    device.name = systemInfo.label;
                    device.addresses = new ArrayList<>();
                    device.addresses.add(ISyncHanetConstanst.DYNAMIC);
                    isSuccess = api.editDevice(device);
                }
                // Sent whenever a client exists, even if this box failed or had no ID, so a
                // failing last box still triggers the reshare.
                if (isFinal && api != null) {
                    Intent intent = new Intent(ISyncHanetConstanst.ACTION_RESTART);
                    intent.setPackage(appContext.getPackageName());
                    // No KEY_DATA extra is added, so receivers get null data here, unlike the
                    // service's own reshare, which carries the local device ID.
                    intent.putExtra(ISyncHanetConstanst.KEY_ACTION, SyncNetService.TYPE_RESHARE);
                    appContext.sendBroadcast(intent);
                }
                if (callback != null) {
                    callback.onResult(isSuccess);
                }
            }
        });
    }
}
