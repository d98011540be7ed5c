package com.quanerix.syncthingandroid.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.FileObserver;

import androidx.fragment.app.FragmentActivity;

import com.quanerix.syncthingandroid.constanst.ISyncHanetConstanst;
import com.quanerix.syncthingandroid.service.SyncNetService;
import com.quanerix.syncthingandroid.webservice.RestApi;

/**
 * Base screen that starts the sync service, gives access to its RestApi and passes the service's
 * ACTION_RESTART broadcasts (extras "action": type, "data") to onActionRestartSync.
 */
public class SyncthingActivity extends FragmentActivity {

    private BroadcastReceiver mRestartReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRestartReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final int type = intent.getIntExtra(ISyncHanetConstanst.KEY_ACTION, -1);
                final String data = intent.getStringExtra(ISyncHanetConstanst.KEY_DATA);
                // The hook talks to the daemon, so it runs off the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        onActionRestartSync(type, data);
                    }
                }).start();
            }
        };
        IntentFilter filter = new IntentFilter(ISyncHanetConstanst.ACTION_RESTART);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mRestartReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mRestartReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        if (mRestartReceiver != null) {
            unregisterReceiver(mRestartReceiver);
            mRestartReceiver = null;
        }
        super.onDestroy();
    }

    /** The daemon's RestApi; null until the sync service has connected to it. */
    public RestApi getApi() {
        return SyncNetService.getRestApi();
    }

    public void startSyncService() {
        startService(new Intent(this, SyncNetService.class));
    }

    /** Starts or refreshes the watcher of the shared folder; null when there is none yet. */
    public FileObserver getEventProcessor() {
        return SyncNetService.getEventProcessor(this);
    }

    /** Called off the UI thread when the sync service asks; type 2 means share the folder again. */
    public void onActionRestartSync(int type, String data) {
    }
}
