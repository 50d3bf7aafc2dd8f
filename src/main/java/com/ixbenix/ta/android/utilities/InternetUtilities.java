/*
 * Checks connectivity and keeps a local copy of the server's PNG and MP3 files. A file is fetched
 * only when its copy is missing or empty. It is written to a ".part" file first and then renamed
 * into place. Images fall back to a bundled drawable when they cannot be fetched or decoded.
 * Downloads run on the calling thread, which must therefore not be Android's main thread.
 */
package com.ixbenix.ta.android.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixbenix.ta.android.TAConfigurations;
import com.ixbenix.ta.android.setup.TAContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The network state, and the alert images and sounds that the server holds: each is fetched once
 * from "<_Url>png/<name>" or "<_Url>mp3/<name>" into the app's storage under its name.
 */
public class InternetUtilities {

	private static final String TAG = "InternetUtilities";

	public enum FILE_TYPE {
		PNG, MP3
	}

	public static boolean hasInternetConnectivity() {
		ConnectivityManager connectivityManager = (ConnectivityManager) TAContext.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network gives null and counts as offline. Connected only means a network is
		// up, not that the server answers.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Fetches the file from the server into the app's storage unless it is already there.
	 */
	public static void ensureFileDownloaded(String fileName, FILE_TYPE fileType) {
		File file = new File(TAContext.getAppContext().getFilesDir(), fileName);
		// length() is 0 both for a missing file and for an empty one, so either triggers a
		// download; any file with at least one byte counts as complete.
		if (file.length() > 0) {
			return;
		}
		// The download is written beside the target under a ".part" name, so a cut-off transfer
		// never leaves a partial file under the real name, where the length check would accept it.
		File partial = new File(file.getPath() + ".part");
		try {
			// fileType.name() lowercased gives png or mp3. Unlike ServerDelegate.url, no slash is
			// added after _Url, so the setting must end with one.
			HttpURLConnection connection = (HttpURLConnection) new URL(TAConfigurations.getConfigurations().getString("_Url", "")
					+ fileType.name().toLowerCase() + "/" + fileName).openConnection();
			try {
				// HttpURLConnection throws here for a status of 400 or above, so an error reply
				// ends in the catch below, not in the file.
				InputStream in = connection.getInputStream();
				FileOutputStream out = new FileOutputStream(partial);
				try {
					byte[] buffer = new byte[8192];
					int n;
					// Copies in 8 KB chunks until read returns -1 at the end of the stream.
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				// In a finally block, so the connection is released even when the copy throws.
				connection.disconnect();
			}
			// Only here does the download take its real name, after the whole body has been
			// written and the stream closed.
			partial.renameTo(file);
		} catch (Exception e) {
			// Any failure deletes the partial file so the next call starts afresh. The error is
			// logged, not thrown, so the caller only sees that the file is still missing.
			partial.delete();
			Logger.e(TAG, "cannot download " + fileName + ": " + e);
		}
	}

	/**
	 * The server's image of the given name, fetched once, or the given drawable when it can't be
	 * had.
	 */
	public static Bitmap getDownloadedImageIfNeeded(Activity activity, String pngName, int defaultDrawable) {
		// A null or empty name skips the network and goes straight to the default drawable.
		if (pngName != null && !pngName.isEmpty()) {
			ensureFileDownloaded(pngName, FILE_TYPE.PNG);
			// decodeFile returns null when the file is missing or is not a valid image, which
			// sends control on to the fallback.
			Bitmap bitmap = BitmapFactory.decodeFile(new File(activity.getFilesDir(), pngName).getAbsolutePath());
			if (bitmap != null) {
				return bitmap;
			}
		}
		return Utilities.getBitmap(activity, defaultDrawable);
	}
}
