/*
 * Forwards the launch straight to MainActivity, copying over any extras the launching intent
 * carried, then removes itself.
 */
package com.ixbenix.ta.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launch activity: it opens MainActivity with the extras it was started with (those of a push
 * message when GCMIntentService opened it) and finishes.
 */
public class WelcomeActivity extends Activity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Intent intent = new Intent(this, MainActivity.class);
      // getExtras returns null for an intent without extras, so copying is skipped only then.
      if (getIntent().getExtras() != null) {
         intent.putExtras(getIntent().getExtras());
      }
      startActivity(intent);
      // Finishing here means Back from MainActivity does not return to this screen.
      finish();
   }
}
