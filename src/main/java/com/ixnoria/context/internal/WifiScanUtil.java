/*
 * Stateless static helpers over ScanResult lists. Only sortByLevel changes its input; the other
 * helpers build a new list, set, map or JSON array. BSSIDs are compared as exact strings, so the
 * same address written in different letter case counts as two access points.
 */
package com.ixnoria.context.internal;

import android.net.wifi.ScanResult;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers over Wi-Fi scan results: ordering, filtering, JSON form and comparison of scans.
 */
public class WifiScanUtil {

    /** The level given to an empty scan, below any real reading. */
    private static final int NO_SIGNAL = -127;

    /**
     * Sorts the list in place, strongest access point first.
     */
    public static void sortByLevel(List<ScanResult> scanResults) {
        Collections.sort(scanResults, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult a, ScanResult b) {
                // The arguments are swapped to sort in descending order; for example, levels -40,
                // -70 and -55 come out as -40, -55, -70.
                return Integer.compare(b.level, a.level);
            }
        });
    }

    /**
     * Drops access points whose BSSID is a locally administered address (phone hotspots and the
     * like), which do not stay at one place.
     */
    public static List<ScanResult> filterLocallyAdministered(List<ScanResult> scanResults) {
        List<ScanResult> kept = new ArrayList<ScanResult>();
        for (ScanResult r : scanResults) {
            // Entries with a missing or one-character BSSID are dropped, since there is no first
            // octet to test.
            if (r.BSSID == null || r.BSSID.length() < 2) continue;
            try {
                // Bit 0x02 of the first octet marks a locally administered address. Example: "0a"
                // has that bit set and is dropped, while "08" does not and is kept.
                int firstOctet = Integer.parseInt(r.BSSID.substring(0, 2), 16);
                if ((firstOctet & 0x02) == 0) kept.add(r);
            } catch (NumberFormatException e) {
                // not a MAC address
            }
        }
        return kept;
    }

    /**
     * Removes the double quotes that Android puts around an SSID that is valid UTF-8.
     */
    public static String normalizeUtf8(String ssid) {
        // ssid must not be null; toJsonArray passes an empty string instead. The length check
        // stops a lone quote character from being cut down to nothing.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Returns [bssid, ssid, level] entries in list order, at most maxCount of them and at most
     * maxChars characters of JSON in all.
     */
    public static JSONArray toJsonArray(List<ScanResult> scanResults, int maxCount, int maxChars) {
        JSONArray jArr = new JSONArray();
        if (scanResults == null) return jArr;
        // Starts at 2 for the enclosing brackets, so chars tracks the length that jArr.toString()
        // will have.
        int chars = 2;
        for (ScanResult r : scanResults) {
            // A maxCount of 0 or less gives an empty array.
            if (jArr.length() >= maxCount) break;
            JSONArray entry = new JSONArray();
            entry.put(r.BSSID);
            entry.put(r.SSID == null ? "" : normalizeUtf8(r.SSID));
            entry.put(r.level);
            // Each entry after the first adds one character for its comma; for example, an entry
            // that prints as 30 characters, added after another, costs 31.
            int len = entry.toString().length() + (jArr.length() > 0 ? 1 : 0);
            // Stops at the first entry that does not fit rather than trying shorter ones after it.
            // Sorting by level first therefore keeps the strongest access points.
            if (chars + len > maxChars) break;
            chars += len;
            jArr.put(entry);
        }
        return jArr;
    }

    public static int maxLevel(List<ScanResult> scanResults) {
        // An empty list returns NO_SIGNAL, and so does a list whose readings are all below -127.
        int max = NO_SIGNAL;
        for (ScanResult r : scanResults) {
            max = Math.max(max, r.level);
        }
        return max;
    }

    /**
     * Cosine similarity of two scans, each a vector over BSSIDs of signal strength above
     * -100 dBm: 1 for the same access points at the same levels, 0 for none in common.
     */
    public static float cosineSimilarity(List<ScanResult> a, List<ScanResult> b) {
        Map<String, Integer> va = weights(a);
        Map<String, Integer> vb = weights(b);
        double dot = 0, na = 0, nb = 0;
        for (Map.Entry<String, Integer> e : va.entrySet()) {
            // na sums the squared weights of every access point in a, while dot counts only BSSIDs
            // present in both scans.
            na += e.getValue() * e.getValue();
            Integer w = vb.get(e.getKey());
            if (w != null) dot += e.getValue() * w;
        }
        for (int w : vb.values()) {
            nb += w * w;
        }
        // An empty scan, or one where every level is -100 or lower so that all weights are 0,
        // returns 0 instead of dividing by zero.
        if (na == 0 || nb == 0) return 0f;
        // Example: a = {X:50, Y:30} and b = {X:50} give dot 2500, na 3400 and nb 2500. The result
        // is 2500 / sqrt(8500000), about 0.86.
        return (float) (dot / Math.sqrt(na * nb));
    }

    private static Map<String, Integer> weights(List<ScanResult> scanResults) {
        Map<String, Integer> v = new HashMap<String, Integer>();
        for (ScanResult r : scanResults) {
            // The weight is level + 100, floored at 0, so -40 dBm weighs 60 and -105 dBm weighs 0.
            // A BSSID listed twice keeps its last level.
            if (r.BSSID != null) v.put(r.BSSID, Math.max(0, r.level + 100));
        }
        return v;
    }

    /**
     * BSSIDs seen in the buffered scans of the last timeLimitInMillis.
     */
    public static Collection<String> recentBssids(CircularBuffer<WifiContext> buffer, long timeLimitInMillis) {
        Set<String> bssids = new HashSet<String>();
        long now = System.currentTimeMillis();
        // Walks every slot up to capacity and skips empty ones, so a partly filled buffer works.
        // Age is measured against the current wall-clock time in milliseconds.
        for (int i = 0; i < buffer.capacity(); i++) {
            WifiContext context = buffer.get(i);
            if (context != null && now - context.getTime() <= timeLimitInMillis) {
                bssids.addAll(extractBssids(context.getScanResultList()));
            }
        }
        return bssids;
    }

    public static Set<String> extractBssids(List<ScanResult> scanResults) {
        Set<String> bssids = new HashSet<String>();
        for (ScanResult r : scanResults) {
            if (r.BSSID != null) bssids.add(r.BSSID);
        }
        return bssids;
    }
}
