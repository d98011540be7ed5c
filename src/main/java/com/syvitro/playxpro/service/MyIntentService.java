/*
 * An IntentService whose worker thread reads the incoming intent's extras and then releases the
 * wake lock that MyWakefulReceiver holds for that intent.
 */
package com.syvitro.playxpro.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.syvitro.playxpro.server.MyWakefulReceiver;

public class MyIntentService extends IntentService {
  public static final int NOTIFICATION_ID = 1;
  private NotificationManager notificationManager;
  NotificationCompat.Builder builder;
  
  public MyIntentService() {
    super("MyIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {

    intent.getExtras();

    // Release the wake lock provided by the WakefulBroadcastReceiver.
    MyWakefulReceiver.completeWakefulIntent(intent);
  }
  
}
