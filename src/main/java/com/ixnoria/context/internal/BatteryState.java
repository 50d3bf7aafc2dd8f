/*
 * Reads the charging status and charge level from the sticky battery-changed broadcast. Each call
 * queries it again instead of keeping a live receiver.
 */
package com.ixnoria.context.internal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public final class BatteryState {
    private static Intent getBatteryIntent(Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver only returns the last sticky battery intent, so nothing
        // needs unregistering later; the returned intent can be null.
        return context.registerReceiver(null, ifilter);
    }
    
    public static boolean isCharging(Context context) {
        Preconditions.requireNonNull(context, "context");
        
        Intent intent = getBatteryIntent(context);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Both CHARGING and FULL count as charging, so a full battery still on the charger returns
        // true; a missing status of -1 returns false.
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        
        return charging;
    }

    /**
     * Battery charge in percent, or -1 when it is not known.
     */
    public static int getBatteryLevel(Context context) {
        Preconditions.requireNonNull(context, "context");

        Intent intent = getBatteryIntent(context);
        if (intent == null) return -1;
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Integer division gives a whole percentage, e.g. level 45 on scale 50 gives 90; a missing
        // level or a non-positive scale returns -1 and avoids dividing by zero.
        return (level < 0 || scale <= 0) ? -1 : level * 100 / scale;
    }
}
