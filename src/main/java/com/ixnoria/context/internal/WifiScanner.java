/*
 * Wraps the system WifiManager in a single shared instance that starts scans and reports back when
 * their results arrive. Building the instance registers a broadcast receiver for scan-result
 * broadcasts. Each broadcast records its arrival time and asks the core service for a status
 * update. requestScan reads that arrival time to decide whether a new scan is due.
 */
package com.ixnoria.context.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ixnoria.context.core.AcxCoreService;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts Wi-Fi scans and, when scan results arrive, sends a status request to
 * the core service.
 * 
 * <p>
 * Requires permissions:
 * <li>{@link android.Manifest.permission#ACCESS_WIFI_STATE}
 * <li>{@link android.Manifest.permission#CHANGE_WIFI_STATE}
 * 
 */
public final class WifiScanner {
    static final String tag = WifiScanner.class.getSimpleName();

    private static WifiScanner instance = null;
    /**
     * Only the first call builds the instance, so the context and core service passed on later
     * calls are ignored.
     */
    public static WifiScanner getInstance(Context context, AcxCoreService coreService) {
        if(context == null) throw new IllegalArgumentException("context cannot be null.");
        if(instance == null) instance = new WifiScanner(context, coreService);
        return instance;
    }

    private final Context context;
    private long lastScanTime; // in millis
    private final WifiManager wifiManager;
    private final ScanReceiver scanReceiver;
    private AcxCoreService coreService = null;

    private WifiScanner (Context context, AcxCoreService coreService) {
        this.context = context;
        this.coreService = coreService;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.scanReceiver = new ScanReceiver();

        assert this.context != null : "context must not be null";
        assert this.wifiManager != null : "WifiManager must not be null.";
        assert this.scanReceiver != null : "ScanReceiver must not be null.";

        // The receiver is registered here, so scan broadcasts can reach it as soon as construction
        // finishes.
        registerScanReceiver();
    }

    // registers a receiver for wifi scan results
    private void registerScanReceiver() {
        context.registerReceiver(scanReceiver, new IntentFilter(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public WifiManager.WifiLock createWifiLock(int lockType, String tag) {
        return wifiManager.createWifiLock(lockType, tag);
    }

    public List<ScanResult> getScanResults() {
        List<ScanResult> scanResultList = wifiManager.getScanResults();
        // A null list from WifiManager becomes an empty list, so callers can iterate without a
        // null check.
        if(scanResultList == null) {
            scanResultList = new ArrayList<ScanResult>();
        }

        return scanResultList;
    }
    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    /**
     * Starts a scan unless the last scan was received too recently.
     * 
     * @param force
     * @param isConnectedToStableAP 
     */
    public void requestScan(boolean force, boolean isConnectedToStableAP) {
        // lastScanTime starts at 0, so the first request sees a delta of the whole current epoch
        // time and always passes the limit. The absolute value keeps the delta positive if the
        // clock moves backwards.
        long lastScanDelta = Math.abs(System.currentTimeMillis() - lastScanTime);
        // For example, with the last results received 100000 ms ago, a stable access point (limit
        // 300000) skips the scan, while an unstable one (limit 30000) starts it.
        long  limit = isConnectedToStableAP ? 300000                       
                : 30000; 

        LogFileWriter.logDebug(tag, String.format("[wifi_scan] (request) limit=%d ", limit));  

        // force skips the time check entirely.
        if (force || lastScanDelta >= limit) {
            LogFileWriter.logDebug(tag, "[wifi_scan] (request) scan issued.");
            wifiManager.startScan();
        } else {
            LogFileWriter.logDebug(tag, String.format("[wifi_scan] (request) received last scan less than %d milliseconds ago, abort scan.", lastScanDelta));
        }

    }

    private class ScanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The time is taken when results are received, not when the scan was requested, so the
            // throttle counts from delivery.
            lastScanTime = System.currentTimeMillis();
            LogFileWriter.logDebug(tag, "[wifi_scan] (received_scan) scan, intent:"+intent.toString());
            coreService.sendStatusRequest();
        }

    }

}
