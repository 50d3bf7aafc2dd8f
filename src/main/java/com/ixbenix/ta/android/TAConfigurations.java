/*
 * Wraps one private SharedPreferences file reached through TAContext's application context, so
 * TAContext.init must run before any read or write. Each setter commits at once.
 * loadLocalConfigurations copies the bundled properties file into the same store in one commit,
 * choosing each value's type from its text.
 */
package com.ixbenix.ta.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's stored settings. Each read names its own default; the defaults that differ from those
 * ship with the app in the asset LOCAL_CONFIGURATIONS and are stored by loadLocalConfigurations.
 */
public class TAConfigurations {

	private static final String PREFERENCES_NAME = "TAConfigurations";
	private static final String LOCAL_CONFIGURATIONS = "configurations.properties";

	public static SharedPreferences getConfigurations() {
		return TAContext.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void setBoolean(String key, boolean value) {
		// commit writes synchronously, so the value is on disk when the setter returns.
		getConfigurations().edit().putBoolean(key, value).commit();
	}

	public static void setString(String key, String value) {
		getConfigurations().edit().putString(key, value).commit();
	}

	public static void setInt(String key, int value) {
		getConfigurations().edit().putInt(key, value).commit();
	}

	public static void setFloat(String key, float value) {
		getConfigurations().edit().putFloat(key, value).commit();
	}

	/**
	 * Stores every key of the local configuration file: "true"/"false" as a boolean, a whole
	 * number as an int, anything else as a string. Keys the file lacks keep their stored values.
	 */
	public static void loadLocalConfigurations() {
		Properties properties = new Properties();
		try {
			InputStream in = TAContext.getAppContext().getAssets().open(LOCAL_CONFIGURATIONS);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logger.e("TAConfigurations", "cannot read " + LOCAL_CONFIGURATIONS + ": " + e);
			// An unreadable file stores nothing and keeps every existing value.
			return;
		}
		SharedPreferences.Editor editor = getConfigurations().edit();
		for (String key : properties.stringPropertyNames()) {
			// Surrounding whitespace is dropped before the type is chosen.
			String value = properties.getProperty(key).trim();
			// Only lowercase matches, so "True" is stored as a string. The stored type fixes the
			// getter: a key stored as an int must be read with getInt, since getString would throw
			// ClassCastException.
			if (value.equals("true") || value.equals("false")) {
				editor.putBoolean(key, Boolean.parseBoolean(value));
			} else if (value.matches("-?\\d+")) {
				editor.putInt(key, Integer.parseInt(value));
			} else {
				editor.putString(key, value);
			}
		}
		editor.commit();
	}
}
