/*
 * Handles Google Cloud Messaging intents passed on by GcmBroadcastReceiver and turns data messages
 * into status-bar notifications. onHandleIntent runs on the IntentService worker thread, checks
 * the message type, sends regular messages to generateNotification, and then releases the
 * receiver's wake lock. generateNotification picks WelcomeActivity or MainActivity depending on
 * whether TAContext holds a current activity. It copies the message text and any route details
 * into that Intent, and posts a notification only for a message with an unexpired "timeout" or,
 * failing that, a "default" text.
 */
package com.ixbenix.ta.android;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Logger;

import java.util.Date;

public class GCMIntentService extends IntentService {

   public static final int NOTIFICATION_ID = 1;
   NotificationCompat.Builder builder;

   private NotificationManager mNotificationManager;
   
   public GCMIntentService() {
      super("GcmIntentService");
   }

   /**
    * Treats the timeout as epoch milliseconds; for example, "1000" with now at 999 gives true. A
    * value that does not parse, null included, gives false.
    */
   private static boolean isBeforeTimeout(String timeout, long now) {
      try {
         return now < Long.parseLong(timeout);
      } catch (NumberFormatException nfe) {
         return false;
      }
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      Logger.i("gcm", "handle intent");
      Bundle extras = intent.getExtras();
      GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
      // The getMessageType() intent parameter must be the intent you received
      // in your BroadcastReceiver.
      if (extras != null) {
         // Only MESSAGE_TYPE_MESSAGE produces a notification; any other type is just logged.
         String messageType = gcm.getMessageType(intent);

         Logger.i("gcm", messageType);
         if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
             Logger.i("gcm", "Received: " + extras.toString());
             generateNotification(extras);
         }
      }
      // Runs outside the extras check, so the wake lock is released for every intent, including
      // one without extras.
      GcmBroadcastReceiver.completeWakefulIntent(intent);
   }

   private void generateNotification(Bundle message) {
       mNotificationManager = (NotificationManager) this
               .getSystemService(Context.NOTIFICATION_SERVICE);
       PendingIntent pendingIntent;

       Date newDate = new Date();

       Intent intent = null;
       Log.i("apptag", "generating notification...");

       // With no current activity the tap opens WelcomeActivity, otherwise MainActivity; both copy
       // "message" only when EnableFeatureMessageCenter is on.
       if (TAContext.getCurrentActivity() == null) {
           intent = new Intent(this, WelcomeActivity.class);
           if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureMessageCenter", false)) {
               Log.i("apptag", "" + message.getString("message"));
               intent.putExtra("message", message.getString("message"));
           }
       } else {
           intent = new Intent(this, MainActivity.class);
           if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureMessageCenter", false)) {
               Log.i("apptag", "" + message.getString("message"));
               intent.putExtra("message", message.getString("message"));
           }
       }

       // If the target activity is already in the task, the activities above it are cleared and
       // the existing instance receives the intent instead of a new instance being created.
       intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
               Intent.FLAG_ACTIVITY_SINGLE_TOP);

       intent.putExtra("notificationMessage", message.getString("message"));

       Log.i("GCM","message:" + message.toString());

       // Route details are added only when profileId is present. A missing or non-numeric
       // travelTime is caught and ignored, which keeps the extras already added.
       if(message.containsKey("profileId")) {
           try {
               intent.putExtra("notificationProfileId", message.getString("profileId"));
               intent.putExtra("notificationRouteName", message.getString("routeName"));
               intent.putExtra("notificationIsFavourite", message.getString("isFavourite"));

               // travelTime is in minutes: 135 gives 2 h and "2 h 15 min", 45 gives "45 min", 1500
               // gives 25 % 24 = 1 and "1 h 0 min", and zero or a negative value gives the string
               // "null".
               if (Integer.parseInt(message.getString("travelTime")) >= 1){
                   if (Integer.parseInt(message.getString("travelTime"))/60 % 24 >= 1) {
                       intent.putExtra("notificationTravelTime", (Integer.parseInt(message.getString("travelTime"))/60 % 24) + " h " +
                               (Integer.parseInt(message.getString("travelTime")) % 60) + " min");
                   } else {
                       intent.putExtra("notificationTravelTime", (Integer.parseInt(message.getString("travelTime")) % 60) + " min");
                   }
               } else {
                   intent.putExtra("notificationTravelTime", "null");
               }

           } catch (NumberFormatException nfe) {

           } catch (NullPointerException npe) {

           }
       }

       // A request code taken from the clock gives each notification its own PendingIntent,
       // so tapping an older one opens the extras of its own message.
       pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

       // A message with a timeout is shown only while the current time in milliseconds is before
       // it; a non-numeric timeout is treated as already passed.
       if( message.getString("timeout")!=null && !message.getString("timeout").equalsIgnoreCase("null") && isBeforeTimeout(message.getString("timeout"), newDate.getTime())){
           Uri sound;

           // Below API level 16, a message with a valid timeout posts nothing at all.
           if (Build.VERSION.SDK_INT >= 16) {
               //If API level is 16 or above
               NotificationCompat.BigTextStyle bigContentStyle =
                       new NotificationCompat.BigTextStyle();
               bigContentStyle.bigText(message.getString("message"));

               // Default notification sound
               sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);;

               NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                       .setSmallIcon(R.drawable.ta_icon)
                       .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                       .setContentText(message.getString("message"))
                       .setContentIntent(pendingIntent)
                       .setPriority(Notification.PRIORITY_DEFAULT)
                       .setAutoCancel(true)
                       .setStyle(bigContentStyle)
                       .setSound(sound);

               Notification notification = builder.build();
               // The notification id comes from the clock, so each message adds its own
               // notification instead of replacing the previous one.
               mNotificationManager.notify((int) System.currentTimeMillis(), notification);
           }
       }
       else if(message.getString("default")!=null && !message.getString("default").equalsIgnoreCase("null")){
           Uri sound;
           sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);;

           NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                   .setSmallIcon(R.drawable.ta_icon)
                   .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                   .setContentText(message.getString("default"))
                   .setContentIntent(pendingIntent)
                   .setPriority(Notification.PRIORITY_DEFAULT)
                   .setAutoCancel(true)
                   .setSound(sound);

           Notification notification = builder.build();
           mNotificationManager.notify((int) System.currentTimeMillis(), notification);
       }
    }
}
