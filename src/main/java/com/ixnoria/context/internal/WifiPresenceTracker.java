package com.ixnoria.context.internal;

import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import com.ixnoria.context.core.AppFlags;
import com.ixnoria.context.core.CoreConfig;
import com.ixnoria.context.core.CoreInfo;
import com.ixnoria.context.core.CoreInfo.ServiceState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class WifiPresenceTracker {
    static final String tag = WifiPresenceTracker.class.getSimpleName();

    /**
     * A lock to serialize access to the pending Wi-Fi context queue, which is used by multiple threads.
     */
    private final Object lock = new Object();

    /**
     * Null until the first non-empty context is buffered and again after clearLastScanResult; the
     * getters below then return null or 0.
     */
    private WifiContext lastWifiContext = null;

    /**
     * 0 means no start time has been recorded for the current connected access point.
     */
    private long stableApStartTime = 0;
    private boolean connectedToStableAp = false;

    private int countEnter = 0;
    /**
     * Starts at the maximum of 3, so exit can only fire after three dissimilar scans in a row
     * bring it down to 0.
     */
    private int countExit = 3;

    /**
     * Sliding window of the last 10 similarity outcomes, 1 for similar and 0 otherwise; index 9 is
     * the newest.
     */
    private int[] similarityHistory = new int[10]; 

    // Recently collected Wi-Fi contexts.
    private final CircularBuffer<WifiContext> recentWifiContextBuffer = new CircularBuffer<WifiContext>(80);

    // Wi-Fi contexts waiting to be read out. Accessed by multiple threads.
    private final BlockingQueue<WifiContext> pendingWifiContextQueue = new LinkedBlockingQueue<WifiContext>(30);

    // BSSIDs taken from recent Wi-Fi scan results.
    private final Set<String> wifiStayBssidSet = new HashSet<String>();

    public WifiPresenceTracker() {
        assert recentWifiContextBuffer != null : "Circular buffer must not be null.";
        assert wifiStayBssidSet != null : "WiFi stay BSSID set must not be null.";
    }

    public List<ScanResult> getLastScanResultList() {
        List<ScanResult> result = null;
        if(lastWifiContext!=null)
            result = lastWifiContext.getScanResultList();
        return result;
    }
    
    public long getLastScanTime() {
        return (lastWifiContext!=null) ? lastWifiContext.getTime() : 0;
    }
    
    public int getLastScanResultCount() {
        List<ScanResult>  result = null;
        if(lastWifiContext!=null)
            result = lastWifiContext.getScanResultList();
        
        return result==null ? 0 : result.size();
    }

    public WifiInfo getLastConnectedWifiInfo() {
        return (lastWifiContext!=null) ? lastWifiContext.getConnectedWifiInfo() : null;
    }

    public ArrayList<WifiContext> getPendingWifiContexts() {
        ArrayList<WifiContext> wifiScanList = new ArrayList<WifiContext>();
        synchronized (lock) {
            LogFileWriter.logDebug(tag, "getPendingWifiScanJsonStrings(): " + pendingWifiContextQueue.size());
            // drainTo empties the queue, so each pending context is handed out at most once.
            pendingWifiContextQueue.drainTo(wifiScanList);
            return wifiScanList;
        }
    }

    /**
     * Logs the start of Wi-Fi data processing.
     * @param currentWifiContext
     */
    public void startProcessing (WifiContext currentWifiContext) {
        LogFileWriter.logDebug(tag, "[wifi shc]: start processing wifi data");
    }

    /**
     * Processes the current Wi-Fi context.
     * 
     * @param currentWifiContext
     * @param currentGpsState The current GPS state.
     */
    public void processWifiContext(WifiContext currentWifiContext, CoreInfo.ServiceState currentGpsState) {

        if (currentGpsState == null) {
            throw new IllegalArgumentException("currentGpsState cannot be null.");
        }

        // Scan results are empty ...
        if (currentWifiContext == null || currentWifiContext.getScanResultList().isEmpty()) {
            if(CoreConfig.checkExitOnEmptyScan){
                if (containsNonEmptyScan(recentWifiContextBuffer)) {
                    LogFileWriter.logDebug(tag, "[wifi] current scan is empty, but buffer contains non-empty scan => Set WIFI_EXIT to true.");
                    AppFlags.wifiExit.set(true);
                } else {
                    LogFileWriter.logDebug(tag, "[wifi] current scan is empty, and buffer doesn't contain non-empty scan => do nothing.");
                }
            }
            return;
        }

        long currentScanTime = currentWifiContext.getTime();
        List<ScanResult> currentScanResultList = currentWifiContext.getScanResultList();

        if (currentScanResultList.isEmpty()) {
            LogFileWriter.logError(tag, "currentScanResult must not be empty.");
        }

        int currentScanMaxLevel = WifiScanUtil.maxLevel(currentScanResultList);
        String bssidOfCurrentMaxLevel = currentScanResultList.get(0).BSSID;
        int sameMaxBssidCount = 0;  // recent scans which contain the same max-BSSID as the current scan

        int maxBufferedLevel = Integer.MIN_VALUE;
        int maxDecreaseOfMaxLevel = Integer.MIN_VALUE;
        float minCosSimilarity = Float.MAX_VALUE;   // minimum of cosine similarity between current and previous scans
        int similaritySampleSize = 0;
        float totalCosSimilarity = 0.0f;

        // Only the 10 most recent slots are compared, walking backwards from the head.
        int shortBufferSize = Math.min(recentWifiContextBuffer.capacity(), 10);
        int startIndex = recentWifiContextBuffer.getHead();
        for (int i = 0; i<shortBufferSize; ++i) {

            WifiContext bufferedInfo = recentWifiContextBuffer.get(startIndex-i);

            if(bufferedInfo == null) // buffer slots may be empty
            {
                LogFileWriter.logDebug(tag, "[wifi] bufferedInfo=null, skip.");
                continue;
            }

            List<ScanResult> bufferedScanResultList = bufferedInfo.getScanResultList();

            // Skip a buffered scan with the same timestamp as the current one.
            long bufferedTime = bufferedInfo.getTime();
            if (bufferedTime == currentScanTime) {
                LogFileWriter.logError(tag, "[wifi] current and buffered timestamp is same, skip.");
                continue;  
            }

            // Find the max level among the recent 10 scans.
            int bufferedMaxLevel = WifiScanUtil.maxLevel(bufferedScanResultList);
            // The buffered maximum is capped at -60. For example, a buffered -45 becomes -60, and
            // against a current maximum of -75 the decrease is -60 - (-75) = 15.
            if (bufferedMaxLevel>-60) bufferedMaxLevel=-60; // Cap the baseline to be -60.
            maxBufferedLevel = Math.max(maxBufferedLevel, bufferedMaxLevel);

            // Find the max decrease of level between current max and buffered max.
            maxDecreaseOfMaxLevel = Math.max(maxDecreaseOfMaxLevel, bufferedMaxLevel-currentScanMaxLevel);

            // Detect if the recent Wi-Fi scan contexts contain the same max-BSSID as the current scan.
            for (ScanResult bufferedScanResult:bufferedScanResultList) {
                if (bssidOfCurrentMaxLevel.endsWith(bufferedScanResult.BSSID)) {
                    sameMaxBssidCount++;
                    break;
                }
            }

            // Calculate the cosine similarity between each buffered scan result and the current scan result.
            float cosSimilarity = WifiScanUtil.cosineSimilarity(bufferedScanResultList, currentScanResultList);        
            totalCosSimilarity += cosSimilarity;
            similaritySampleSize++;
            minCosSimilarity = Math.min(minCosSimilarity, cosSimilarity);
        } // end for

        // With no comparable buffered scan, the average defaults to 1.0, which counts as similar.
        float avgCosSimilarity = (similaritySampleSize>0) ? totalCosSimilarity/similaritySampleSize : 1.0f;

        updateSetAlarmOnFlag(shortBufferSize, maxBufferedLevel, currentGpsState);

        // Similar means an average cosine similarity strictly above 0.6.
        boolean isWifiScanSimilar = avgCosSimilarity > 0.6f;  
        boolean isWifiStrong = isWifiStrong(currentScanMaxLevel);
        boolean isMaxBssidStable = hasStableMaxBssid(sameMaxBssidCount);

        // The enter count needs 3 similar scans in a row (any dissimilar scan resets it). The exit
        // count moves one step per scan within 0..3. For example, starting from 3, three
        // dissimilar scans bring it to 0.
        updateEnterCount(isWifiScanSimilar);
        updateExitCount(isWifiScanSimilar);
        LogFileWriter.logDebug(tag, String.format("[wifi] (after updateEnterCount/updateExitCount) countEnter=%d, countExit=%d", countEnter, countExit));

        int countSimilarScans = countSimilarScans(isWifiScanSimilar);
        LogFileWriter.logDebug(tag, String.format("[wifi] (update) avgSimScore: %f, #similarScans: %d", avgCosSimilarity, countSimilarScans));

        // Check exit first; it may reset countEnter before checkEnter runs,
        // and checkEnter may reset countExit.
        checkExit(countExit, currentGpsState, isWifiStrong, isMaxBssidStable);

        // Reads the field after checkExit, so an exit on this scan makes the count 0 and blocks
        // entrance.
        checkEnter(countEnter, currentGpsState);

        LogFileWriter.logDebug(tag, String.format("[wifi] (after checkEnter/checkExit) countEnter=%d, countExit=%d", countEnter, countExit));

        if (CoreConfig.logWifiProcessingStart) {
            startProcessing(currentWifiContext);
        }
        addToRecentBuffer(currentWifiContext);
    }

    /**
     * Sets the alarm flag to false when the buffer has samples, the strongest buffered
     * level is above -80 and GPS is off.
     * 
     * @param scanCount
     * @param rssLevel
     * @param currentGpsState
     */

    private void updateSetAlarmOnFlag(int scanCount, int rssLevel, CoreInfo.ServiceState currentGpsState) {
        boolean moreThanOne = (scanCount>0);

        boolean isHighRssLevel = rssLevel > -80;
        if (moreThanOne & isHighRssLevel && currentGpsState==ServiceState.OFF) {
            AppFlags.countAlarm(false);
            LogFileWriter.logDebug(tag, "[wifi] updateSetAlarmOnFlag to false.");
        } else {
            LogFileWriter.logDebug(tag, "[wifi] no changes to updateSetAlarmOnFlag.");
        }
    }

    /*
     * Returns true if the scanResultList field of any WifiContext is not empty.
     * Otherwise returns false.
     */
    private boolean containsNonEmptyScan(CircularBuffer<WifiContext> buffer)
    {
        if(buffer != null)
        {
            for(int i=0;i<buffer.capacity();i++)
            {
                WifiContext wifiContext = buffer.get(i);
                if(wifiContext != null && !wifiContext.getScanResultList().isEmpty())
                {
                    LogFileWriter.logDebug(tag, "[wifi] [containsNonEmptyScanResultList] contains non-empty scan.");
                    return true;
                }
            }
            LogFileWriter.logDebug(tag, "[wifi] [containsNonEmptyScanResultList] contains no non-empty scan.");
            return false;
        }
        else
        {
            LogFileWriter.logDebug(tag, "[wifi] [containsNonEmptyScanResultList] buffer is null, return false.");
            return false;
        }
    }


    /**
     * @param wifiApInfo
     * @return false if wifiApInfo is null; otherwise, true if is connected to wifi.
     */
    private boolean isConnectedToWifi(WifiInfo wifiApInfo) {
        boolean flagConnectedApAvailable = false;
        if(wifiApInfo == null)
        {
            LogFileWriter.logDebug(tag, "[wifi] [checkConnectedWifi] Do nothing (connectedWifiInfo=null).");
        }
        else
        {
            String bssid = wifiApInfo.getBSSID();
            // An all-zero BSSID is treated the same as no connection.
            if(bssid == null || bssid.equalsIgnoreCase("00:00:00:00:00:00")){
                flagConnectedApAvailable = false;
                bssid = (bssid==null) ? "null" : bssid;
                LogFileWriter.logDebug(tag, String.format("[wifi] [checkConnectedWifi] disconnected. bssid:%s. WIFI_CONNECTED=false.", bssid));
            } else { // Connected to a hot spot.
                flagConnectedApAvailable = true;
                LogFileWriter.logDebug(tag, String.format("[wifi] [checkConnectedWifi] connected to %s. => WIFI_CONNECTED=true", bssid));
            }
        }
        return flagConnectedApAvailable;
    }

    /**
     * Tracks how long the same access point stays connected, then queues the
     * Wi-Fi context for reading and adds it to the recent buffer.
     * 
     * @param wifiContext
     */
    private void addToRecentBuffer(WifiContext wifiContext) {
        // Reset on every call; it is true only when this call finds the same access point held for
        // 10 minutes.
        connectedToStableAp = false;
        LogFileWriter.logDebug(tag, "[wifi_scan_opt] addToRecentWifiContextBuffer");

        if (wifiContext != null) {
            WifiInfo currentConnectedWifiInfo = wifiContext.getConnectedWifiInfo();
            NetworkInfo.DetailedState state = (currentConnectedWifiInfo != null) ? WifiInfo.getDetailedStateOf(currentConnectedWifiInfo.getSupplicantState()) : null;
            WifiInfo lastScanWifiConnectionInfo = ((lastWifiContext != null) ? lastWifiContext.getConnectedWifiInfo() : null);
            LogFileWriter.logDebug(tag, "[wifi_scan_opt] addToRecentWifiContextBuffer state is " + state);
            if (lastScanWifiConnectionInfo != null && isConnectedToWifi(wifiContext.getConnectedWifiInfo())) {
                if (0L != stableApStartTime) {
                    if (isConnectedToWifi(lastScanWifiConnectionInfo) && lastScanWifiConnectionInfo.getBSSID().equals(wifiContext.getConnectedWifiInfo().getBSSID())) {
                        // 600000 ms = 10 minutes connected to the same BSSID since
                        // stableApStartTime.
                        if (wifiContext.getTime() - stableApStartTime >= 600000L) {
                            connectedToStableAp = true;
                            LogFileWriter.logDebug(tag, "[wifi_scan_opt] addToRecentWifiContextBuffer: isConnectedToStableAP " + wifiContext.getConnectedWifiInfo().getBSSID());
                        }
                    } else {
                        // The BSSID changed, or the previous scan was disconnected, so timing
                        // restarts from this scan.
                        stableApStartTime = wifiContext.getTime();
                        LogFileWriter.logDebug(tag, "[wifi_scan_opt] addToRecentWifiContextBuffer: set initial time #1");
                    }
                } else {
                    stableApStartTime = wifiContext.getTime();
                    LogFileWriter.logDebug(tag, "[wifi_scan_opt] addToRecentWifiContextBuffer: set initial time #2");
                }
                LogFileWriter.logDebug(tag, "[wifi_scan_opt] addToRecentWifiContextBuffer: Connected " + wifiContext.getConnectedWifiInfo().getBSSID());
            } else {
                // Not connected now, or no previous context, so the stable-timing state is
                // cleared.
                stableApStartTime = 0L;
            }
        }

        // Queue the new WifiContext for reading, then add it to the recent buffer.
        boolean offered = false;
        synchronized (lock) {
            // offer does not block. With 30 entries already waiting, this context is left out of
            // the queue but is still added to the recent buffer below.
            offered = pendingWifiContextQueue.offer(wifiContext);  
        }
        LogFileWriter.logDebug(tag, "[wifi_scan_opt] addToPendingWifiContextReadQueue: " + (offered ? "Success " : "Failed ") + pendingWifiContextQueue.size());

        recentWifiContextBuffer.add(wifiContext);
        lastWifiContext = wifiContext;
    }

    public boolean isConnectedToStableAp() {
        return connectedToStableAp;
    }

    private int countSimilarScans(boolean isScanSimilarWithPrevious) {
        int countSimilarScans = 0;
        // Shifts the window left, dropping the oldest entry, while summing the other 9 entries;
        // the newest entry is added after the loop.
        for (int i = 0; i<9; i++) {
            similarityHistory[i] = similarityHistory[i+1];
            countSimilarScans += similarityHistory[i];
        }
        similarityHistory[9] = isScanSimilarWithPrevious ? 1 : 0;
        countSimilarScans += similarityHistory[9];
        return countSimilarScans;
    }

    private boolean isWifiStrong(int scanMaxLevel) {
        return scanMaxLevel > -70;
    }

    private boolean hasStableMaxBssid(int bssidFrequency) {
        return bssidFrequency >= 3;
    }

    private void updateEnterCount(boolean isWifiScanSimilar) {
        if (isWifiScanSimilar) {
            incrementEnterCount();
        } else {
            resetEnterCount();
        } 
    }

    private void updateExitCount(boolean isWifiScanSimilar) {
        if (isWifiScanSimilar) {
            incrementExitCount();
        } else {
            decrementExitCount();
        }   
    }

    private void incrementEnterCount() {
        countEnter = Math.min(countEnter + 1, 3);
    }

    private void incrementExitCount() {
        countExit = Math.min(countExit + 1, 3);
    }

    private void resetEnterCount() {
        countEnter = 0;
    }

    private void decrementExitCount() {
        countExit = Math.max(countExit - 1, 0);
    }

    private void checkEnter(int count, CoreInfo.ServiceState currentGpsState) {
        // Entrance needs 3 similar scans and GPS in WAKEUP, ON or ON2. Resetting countExit to 3
        // means exit again needs three dissimilar scans.
        if (count==3 &&
            (currentGpsState==ServiceState.WAKEUP || currentGpsState==ServiceState.ON || currentGpsState==ServiceState.ON2)) {
            AppFlags.wifiEntrance.set(true);
            countExit = 3;
        } else {
            AppFlags.wifiEntrance.set(false);
        }
        LogFileWriter.logDebug(tag, String.format("[wifi] (checkEnter) count=%d gps=%s => WIFI_ENTRANCE=%b", count, currentGpsState.name(), AppFlags.wifiEntrance.get()));
    }

    private void checkExit(int count, CoreInfo.ServiceState currentGpsState, boolean isWifiStrong, boolean isMaxBssidStable) {
        // All four must hold: the exit count at 0, GPS off, the strongest level at -70 or below,
        // and the top BSSID seen in fewer than 3 recent scans.
        if (count==0 &&
                currentGpsState==ServiceState.OFF &&
                !isWifiStrong &&
                !isMaxBssidStable) {
            AppFlags.wifiExit.set(true);
            // Set WIFI_EXIT to true, also reset countEnter.
            countEnter = 0; 
        } else {
            AppFlags.wifiExit.set(false);
        }
        LogFileWriter.logDebug(tag, String.format("[wifi] (checkExit) count=%d gps=%s strong=%b stable=%b => WIFI_EXIT=%b", count, currentGpsState.name(), isWifiStrong, isMaxBssidStable, AppFlags.wifiExit.get()));
    }
    
    /**
     * Returns true if the enter count has reached its threshold.
     */
    public boolean isEntering() {
        // 3 is the cap in incrementEnterCount, so this is true only after 3 similar scans in a
        // row.
        return 3 == countEnter;
    }
    
    /**
     * Only removes the last Wi-Fi context. The recent buffer and the similarity
     * history stay unchanged.
     */
    public void clearLastScanResult() {
        connectedToStableAp = false;
        LogFileWriter.logDebug(tag, "[wifi] clearLastScanResult");
        lastWifiContext = null;
    }
    



    // ---------------------- 
    // Wi-Fi stay BSSID set 
    // ---------------------- 
    /**
     * Updates the set of BSSIDs by collecting BSSIDs from recent Wi-Fi scan results.
     * 
     * @param timeLimitInMillis
     */
    public void updateWifiStayBssidSet(long timeLimitInMillis)
    {
        // Replaces the set instead of merging, so BSSIDs older than the time limit drop out.
        wifiStayBssidSet.clear();
        wifiStayBssidSet.addAll(WifiScanUtil.recentBssids(recentWifiContextBuffer, timeLimitInMillis));
        logBssidSet("[wifi] snapshot bssids: ", wifiStayBssidSet);
    }

    private void logBssidSet(String msg, Set<String> set)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(msg);
        for(String value:set)
        {
            sb.append(value).append(",");
        }
        LogFileWriter.logDebug(tag, sb.toString());
    }

    /**
     * Returns true if there is no common BSSID in "wifiStayBssidSet" and the BSSIDs of "scanResultList".
     * Returns false if either set is empty.
     * 
     * @param scanResultList
     * @return
     */
    public boolean hasNoCommonBssid(List<ScanResult> scanResultList)
    {
        Set<String> currentBssidSet = WifiScanUtil.extractBssids(scanResultList);
        LogFileWriter.logDebug(tag, String.format("[wifi] check #common BSSID (#WifiStayBssidSet=%d, #currentBssidSet=%d)", wifiStayBssidSet.size(), currentBssidSet.size()));

        // When either set is empty, the result is false, so an empty history never reports a
        // change of place.
        if(!wifiStayBssidSet.isEmpty() && !currentBssidSet.isEmpty()) {
            // Intersect wifiStayBssidSet and currentBssidSet.
            Set<String> intersection = new HashSet<String>(wifiStayBssidSet); // use the copy constructor
            intersection.retainAll(currentBssidSet);
            LogFileWriter.logDebug(tag, String.format("[wifi] #intersection=%d", intersection.size()));
            if (intersection.isEmpty()) {
                LogFileWriter.logDebug(tag, "[wifi] has no common BSSID");
                return true;
            }
        }
        LogFileWriter.logDebug(tag, "[wifi] has common BSSID");
        return false;
    }

    public void clearWifiStayBssidSet() {
        LogFileWriter.logDebug(tag, "[wifi] clearWifiStayBssidSet.");
        wifiStayBssidSet.clear();
    }
}
