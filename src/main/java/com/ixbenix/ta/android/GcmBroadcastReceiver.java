/*
 * Forwards each broadcast to GCMIntentService by retargeting the same intent, so the service gets
 * its extras unchanged while the wake lock is held.
 */
package com.ixbenix.ta.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives push messages and hands each to GCMIntentService, holding a wake lock until the service
 * calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

   @Override
   public void onReceive(Context context, Intent intent) {
      ComponentName service = new ComponentName(context, GCMIntentService.class);
      startWakefulService(context, intent.setComponent(service));
   }
}
