/*
 * Process-wide singleton over the app's default SharedPreferences. initialize must run once with a
 * Context before getInstance is used. After that, string values are written synchronously and
 * float values are read back, and an absent key counts as an error rather than falling back to a
 * default.
 */
package com.ixnoria.context.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsStore {
    static final String TAG = SettingsStore.class.getSimpleName();
    private final Context context;
    private static SettingsStore instance;

    /**
     * Only the first call creates the instance. Later calls, even with a different Context, keep
     * the first one, so the store always reads the preferences of the first Context given.
     */
    public static void initialize(Context context) {
        Preconditions.requireNonNull(context, "context");
        if (instance == null) {
            instance = new SettingsStore(context);
        }

    }

    /**
     * Throws IllegalStateException until initialize has been called at least once.
     */
    public static SettingsStore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Not initialized yet.");
        }
        return instance;
    }

    private SettingsStore(Context context) {
        this.context = context;
    }

    public void putString2(String key, String value) {
        Preconditions.requireNonNull(key, "key");
        Preconditions.requireNonNull(value, "value");

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // a synchronous operation
        settings.edit().putString(key, value).commit();
    }

    public float getFloat(String key, float valueIfAbsent) {
        Preconditions.requireNonNull(key, "key");

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key raises IllegalStateException, so callers have to know the key was written,
        // for example through putString2 or another writer of the same preferences.
        if (settings.contains(key)) {
            return settings.getFloat(key, valueIfAbsent);
        } else {
            throw new IllegalStateException("The storage does not contain the key.");
        }
    }
}
