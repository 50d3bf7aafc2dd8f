package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm), which no Maven
 * repository here serves and whose push service can't be reached from this machine. It has the
 * members that GcmManager and GCMIntentService call: register() hands out a registration ID made
 * here, and deliverMessage() lets a test deliver a push message, which the app's receiver gets as
 * the same intent that Google's service would send.
 */
public class GoogleCloudMessaging {
  public static final String MESSAGE_TYPE_MESSAGE = "gcm";

  private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
  private static final String EXTRA_MESSAGE_TYPE = "message_type";

  private static GoogleCloudMessaging instance;

  private final Context context;

  private GoogleCloudMessaging(Context context) {
    this.context = context;
  }

  public static synchronized GoogleCloudMessaging getInstance(Context context) {
    if (instance == null) {
      instance = new GoogleCloudMessaging(context.getApplicationContext());
    }
    return instance;
  }

  /** Returns a new registration ID for this app, made on this machine. */
  public String register(String... senderIds) throws IOException {
    // The sender IDs are ignored and no IOException is ever thrown; Google's register() throws one
    // when its service can't be reached.
    return UUID.randomUUID().toString();
  }

  /** The type of a received push intent: its message_type, a plain message when it has none. */
  public String getMessageType(Intent intent) {
    if (!ACTION_RECEIVE.equals(intent.getAction())) {
      return null;
    }
    String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
    return type != null ? type : MESSAGE_TYPE_MESSAGE;
  }

  /** Broadcasts a push message with the given data to this app, as Google's service does. */
  public void deliverMessage(Bundle data) {
    Intent intent = new Intent(ACTION_RECEIVE);
    intent.addCategory(context.getPackageName());
    intent.setPackage(context.getPackageName());
    intent.putExtras(data);
    context.sendBroadcast(intent);
  }
}
