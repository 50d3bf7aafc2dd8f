package com.ixnoria.context.internal;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains <i>timestamped</i> Wi-Fi access point information: the connected
 * access point and the list of scan results.
 * 
 * <p>
 * {@code WifiContext} contains fields that are not serializable (e.g.
 * {@link List<ScanResult>}).
 * 
 */
public final class WifiContext {

    /**
     * Milliseconds since the epoch; the Builder rejects negative values, so this is never below 0.
     */
    private final long time;
    private final WifiInfo connectedWifiInfo;
    private final List<ScanResult> scanResultList;

    /**
     * Constructor with builder pattern.
     * 
     * @param builder must not be null
     */
    private WifiContext(Builder builder) {
        this.time = builder.time;
        this.connectedWifiInfo = builder.connectedWifiInfo;
        // This is the Builder's own copy, so changes to the list the caller passed in never reach
        // this object.
        this.scanResultList = builder.scanResultList;
    }

    /**
     * Returns timestamp as the number of milliseconds since January 1, 1970 UTC
     * @return  the timestamp
     */
    public long getTime() {
        return time;
    }
    
    /**
     * Returns the connected Wi-Fi access point information.
     * 
     * @return  the access point information
     */
    public WifiInfo getConnectedWifiInfo() {
        return connectedWifiInfo;
    }

    /**
     * Returns the detected list of Wi-Fi access points.
     * 
     * @return  a <b>new</b> list of returned scan results
     */
    public List<ScanResult> getScanResultList() {
        // A fresh copy on every call, so callers cannot change the stored list; each call costs
        // one list copy.
        return new ArrayList<ScanResult>(scanResultList);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(WifiContext.class.getSimpleName());
        sb.append("[");
        sb.append("time=").append(time);
        sb.append(",");
        // Cannot throw a NullPointerException here, because the Builder rejects a null connected
        // Wi-Fi info.
        sb.append("connected=").append(connectedWifiInfo.toString());
        sb.append(",");
        sb.append("#APs=").append(scanResultList.size());
        sb.append("]");
        return sb.toString();
    }

    /**
     * The only way to create a WifiContext; all checks happen here, so every built instance has a
     * non-negative time and non-null fields.
     */
    public static class Builder {

        private final long time;
        private final WifiInfo connectedWifiInfo;
        private final List<ScanResult> scanResultList;

        public Builder(
                long time,
                WifiInfo connectedApWifiInfo, 
                List<ScanResult> scanResultList) {

            if (time < 0) {
                throw new IllegalArgumentException("time cannot be < 0");
            }
            if (connectedApWifiInfo == null) {
                throw new IllegalArgumentException("connectedApWifiInfo cannot be null.");
            }
            if (scanResultList == null) {
                throw new IllegalArgumentException("scanResultList cannot be null.");
            }

            this.time = time;
            this.connectedWifiInfo = connectedApWifiInfo;
            // Copied so that later changes to the caller's list do not alter the built context.
            this.scanResultList = new ArrayList<ScanResult>(scanResultList);
        }
        
        public WifiContext build() {
            return new WifiContext(this);
        }
    }
}
