package com.ixbenix.ta.android.setup;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixbenix.ta.android.utilities.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Derives a per-device identifier from the SIM serial, falling back to the device id and then to
 * an id kept in the file INSTALLATION, and returns only its hash.
 */
public class Installation {

    private static final String INSTALLATION = "INSTALLATION";
    private static String sID = null;

    /**
     * @param context the context used to reach the telephony service
     * @return hashed SIM serial number, or hashed device id when no SIM serial is available, or
     * the hashed id of this installation when neither is.
     * @throws Exception if the installation's id can't be written or read either
     */
    public static String id(Context context) throws Exception {
        // Recomputed on every call, so a swapped or removed SIM changes the result; the cached sID
        // is never read back.
        try {
            sID = getHashedSimSerialNumber(context);
        } catch (Exception e) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            if (!installation.exists()) {
                writeInstallationFile(installation);
            }
            sID = Utilities.hashString(readInstallationFile(installation));
        }
        return sID;
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        out.write(UUID.randomUUID().toString().getBytes());
        out.close();
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The whole file is read in one buffer, so its length must fit in an int.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static String getHashedSimSerialNumber(Context context) throws Exception {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            throw new Exception("Couldn't retrieve TELEPHONY_SERVICE, this application works with Android phones only!");
        }
        // Null when no SIM is present; the device id is then used instead.
        String id = tm.getSimSerialNumber();
        if (id == null) {
            id = tm.getDeviceId();
        }

        if (id == null) {
            throw new Exception("Couldn't retrieve device ID, if your phone works with a SIM card please ensure the SIM card is inserted and restart the application!");
        }

        return Utilities.hashString(id);
    }
}
