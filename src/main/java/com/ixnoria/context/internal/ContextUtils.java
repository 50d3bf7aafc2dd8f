package com.ixnoria.context.internal;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Utilities for location providers, time formatting and zipping files.
 */
public class ContextUtils {

    /**
     * Compute location provider priority
     *
     * @param isAPS        whether this is an APS fix
     **/
    public static int providerPriority(String provider, boolean isAPS, boolean isSkyhook, int offline) {
        // Returns 0 for any provider not matched below, so unknown providers rank lowest. GPS 30,
        // fused 20, network 10 to 15, passive 5.
        int priority = 0;

        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            priority = 30;
        } else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
            priority = 10;
            // APS wins over Skyhook when both flags are set; only one bonus is ever added.
            if (isAPS) {
                priority += 2;
            } else if (isSkyhook) {
                priority += 4;
            }
            // Only -1 and 1 adjust the score, e.g. network plus Skyhook plus offline 1 gives 10 +
            // 4 + 1 = 15; any other value is ignored.
            if (offline == -1 || offline == 1) {
                priority += offline;
            }
        } else if (provider.equals(LocationManager.PASSIVE_PROVIDER)) {
            priority = 5;
        } else if (provider.equals(LocationManager.FUSED_PROVIDER)) {
            priority = 20;
        }

        return priority;
    }

    public static String formatTime(long time) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; Locale.US keeps day
        // and month names in English.
        SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMMM, yyyy h:mma", Locale.US);
        // The shared static scratchDate is mutated here, so concurrent calls can format each
        // other's time.
        scratchDate.setTime(time);
        return sdf.format(scratchDate);
    }

    /**
     * check if GPS, network location and Wifi are on
     *
     * @return true if GPS, network location and Wifi are on, false otherwise
     */
    public static boolean isLocationReady(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean wifi_enabled = wm.isWifiEnabled();
        // Non-short-circuit &, so all three services are queried before combining; any one
        // disabled gives false.
        return gps_enabled & network_enabled & wifi_enabled;
    }


    public static void zipFile(String inputFiles, String outputFile) throws IOException {
        // Wraps the single path so it goes through the same code as a list.
        String[] files = {inputFiles};

        ContextUtils.zipFiles(files, outputFile);
    }

    /**
     * Compress list of files to a zip file
     *
     * @param inputFiles list of input files
     * @param outputFile output file
     * @throws IOException
     */
    public static void zipFiles(String[] inputFiles, String outputFile) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile)));
        try {
            byte data[] = new byte[1024];

            for (int i = 0; i < inputFiles.length; i++) {
                // read the input file
                FileInputStream fi = new FileInputStream(inputFiles[i]);
                BufferedInputStream origin = new BufferedInputStream(fi, 1024);
                try {
                    // The entry name is the part after the last "/", so two inputs with the same
                    // file name in different folders give duplicate entries and putNextEntry
                    // fails.
                    String entryStr = inputFiles[i].substring(inputFiles[i].lastIndexOf("/") + 1);
                    LogFileWriter.logDebug("ALUtility", "entry: " + entryStr + ", from " + inputFiles[i]);
                    ZipEntry entry = new ZipEntry(entryStr);
                    out.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data, 0, 1024)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    // Each input is closed even when copying fails; the zip stream is closed by
                    // the outer finally.
                    origin.close();
                }
            }
        } finally {
            out.close();
        }
    }

    /**
     * Check two dates on the same day of the year
     *
     * @param time1 first date
     * @param time2 second date
     * @return true if two dates on the same day of the year, false otherwise
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(time1);
        // Only day-of-year is compared, not the year, so the same date in two different years also
        // counts as the same day. Uses the default time zone.
        int day1 = calNow.get(Calendar.DAY_OF_YEAR);
        calNow.setTimeInMillis(time2);
        int day2 = calNow.get(Calendar.DAY_OF_YEAR);
        return (day1 == day2);
    }

    private static Date scratchDate = new Date();
}
