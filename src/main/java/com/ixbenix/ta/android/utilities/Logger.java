/*
 * Sends every line to android.util.Log under one shared tag with the caller's tag in front:
 * Logger.e("ServerDelegate", "x") logs "ServerDelegate: x" at error level.
 */
package com.ixbenix.ta.android.utilities;

import android.util.Log;

import com.ixbenix.ta.android.managers.LogManager;

/**
 * Writes the app's log lines under LogManager's tag, with the caller's tag in front of the
 * message, so that LogManager.emailLog finds them in logcat.
 */
public class Logger {

	public static void i(String tag, String msg) {
		Log.i(LogManager.LOG_TAG, tag + ": " + msg);
	}

	public static void d(String tag, String msg) {
		Log.d(LogManager.LOG_TAG, tag + ": " + msg);
	}

	public static void e(String tag, String msg) {
		Log.e(LogManager.LOG_TAG, tag + ": " + msg);
	}
}
