package com.ixnoria.context.internal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public final class BatteryState {
    /**
     * Registering a null receiver for the sticky battery broadcast returns the last battery intent
     * without subscribing.
     */
    private static Intent getBatteryIntent(Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        return context.registerReceiver(null, ifilter);
    }
    
    public static boolean isCharging(Context context) {
        Preconditions.requireNonNull(context, "context");
        
        Intent intent = getBatteryIntent(context);
        // A missing status reads as -1 and so counts as not charging.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging.
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        
        return charging;
    }
}
