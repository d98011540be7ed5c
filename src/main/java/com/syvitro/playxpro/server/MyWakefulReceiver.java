/*
 * Starts MyIntentService under a wake lock through startWakefulService for every broadcast
 * received, without passing on the received intent's contents.
 */
package com.syvitro.playxpro.server;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.syvitro.playxpro.service.MyIntentService;

public class MyWakefulReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, new Intent(context, MyIntentService.class));
    }
}
