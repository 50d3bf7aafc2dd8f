package com.ixnoria.context.internal;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ixnoria.context.core.AcxCoreService;
import com.ixnoria.context.core.AppFlags;
import com.ixnoria.context.core.CoreConfig;
import com.ixnoria.context.core.CoreInfo.ServiceState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the WIFI full lock, the latest WIFI scan results
 * and the connected AP information.
 */
public final class WifiContextManager {
    
    /** logger tag */
    static final String TAG = WifiContextManager.class.getSimpleName();

    /** the singleton reference. */
    private static WifiContextManager instance = null;
    
    /**
     * the instance of {@link android.net.wifi.WifiManager.WifiLock}.
     * In this code, we create 1 full lock in the constructor. and keep using the lock
     * for the lifecycle of this instance. so if the caller want the lock be released,
     * must call releaseFullLock().
     */
    private final WifiManager.WifiLock wifiLock;
    /** holds a boolean to remember that this object already held the lock or not.*/
    private boolean wifiLockHeld;
    /** support class to scan */
    private final WifiScanner wifiScanner;
    /** the Android application context. */
    private final Context context;
    /** the core Service. */
    private final AcxCoreService coreService;
    
    /** The manager for discriminating the stay of WIFI AP */
    private final WifiPresenceTracker stayManager;

    /**
     * Create the instance objet or return the singleton object for the process.
     * @param context    the Android Context.
     * @return the singleton instance.
     */
    public static WifiContextManager getInstance(Context context, AcxCoreService coreService) {
        // Only context is checked. After the first call, both arguments are ignored.
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }
        if (instance == null) {
            instance = new WifiContextManager(context, coreService);
        }
        return instance;
    }
    
    /**
     * Hidden Constructor for Singleton pattern.
     * @param context	the core Service's Android Context
     */
    private WifiContextManager(Context context, AcxCoreService coreService) {
    	assert context != null : "context must not be null";
        this.context = context;
        this.coreService=coreService;
        // The lock is created once and reused for the life of this instance. wifiLockHeld records
        // whether it is currently held.
        this.wifiScanner = WifiScanner.getInstance(this.context,coreService);
        this.wifiLock = wifiScanner.createWifiLock(WifiManager.WIFI_MODE_FULL, "Cobra");
        this.stayManager = new WifiPresenceTracker();

        assert (wifiScanner != null) : "WifiManager must not be null.";
        assert (wifiLock != null) : "WifiFullLock must not be null.";
        assert (stayManager != null) : "WifiStayManager must not be null.";

        this.wifiLockHeld = false;
        // With wifiLockHeld false, this call only logs. It does not touch the lock.
        releaseFullLock();
    }

    /**
     * Get the singleton instance.
     * @return   the singleton instance. if this class is not initialized by getInstance(), null will return.
     */
    public static WifiContextManager peekInstance() {
        return instance;
    }

    /**
     * Release currently held WIFI full lock.
     * If cannot result by any reason, just print debug/warn message.
     */
    public void releaseFullLock() {

        // The flag is cleared before release(), so a second call logs instead of releasing again.
        if (this.wifiLockHeld) {
            this.wifiLockHeld = false;
            this.wifiLock.release();
            LogFileWriter.logDebug(TAG, "[wifi] [releaseFullLock] succeeded.");
        } else {
            LogFileWriter.logDebug(TAG,
                    "[wifi] [releaseFullLock] failed, already released.");
        }
    }

    /**
     * get the last WIFI scan timestamp in somehow.
     * @return  the system time milliseconds.
     */
    public long getWifiTime() {
        return stayManager.getLastScanTime();
    }

    /**
     * update the Current WIFI state.
     * currentGpsState is required to give some information to the method.
     * @param currentGpsState    the current GPS state.
     */
    public void updateAndProcessWifiContext(ServiceState currentGpsState) {
        // Also refreshes the movementDetected flag as a side effect, even when this method returns
        // early.
        boolean isEnabled = WifiUtils.isWifiEnabled2(context);
        boolean isAlwaysScan = WifiUtils.isScanAlwaysAvailable2(context);

        updateWifiDisabledFlag(isEnabled);

        WifiContext wifiContext = getWifiContext();
        // A null context means no scan results. It is forwarded to the tracker only when flagG is
        // set; otherwise processing stops here.
        if( wifiContext == null ) {
            // no scan results detected.
        	if(!CoreConfig.flagG){
        		LogFileWriter.logDebug(TAG, "[wifi] [updateAndProcessWifiContext] WifiContext is empty.");
        		LogFileWriter.logDebug(TAG, "[wifi] [updateAndProcessWifiContext] and WIFI_RELIBLE flag is false, do nothing.");
        		return;
        	}else{
        		LogFileWriter.logDebug(TAG, "[wifi] [updateAndProcessWifiContext] WifiContext is empty.");
        	}
        } else {
        	LogFileWriter.logDebug(TAG, "[wifi] [updateAndProcessWifiContext] WifiContext non-empty.");
        }

        // Enabled and always-scan both forward the context, which may be null when flagG is set.
        if (isEnabled) {
			stayManager.processWifiContext(wifiContext, currentGpsState);
			LogFileWriter.logDebug(TAG,String.format("[wifi] [updateAndProcessWifiContext] isEnabled=%b, isAlwaysScan=%b => scan",isEnabled, isAlwaysScan));
		} else if (isAlwaysScan) {
			// forward wifiContext even scanResultList is empty for calculate cellular context.
			stayManager.processWifiContext(wifiContext, currentGpsState);
			LogFileWriter.logDebug(TAG,
					String.format("[wifi] [updateAndProcessWifiContext] isEnabled=%b, isAlwaysScan=%b => scan",
									isEnabled, isAlwaysScan));
		} else {
			LogFileWriter.logDebug(TAG,
					String.format("[wifi] [updateAndProcessWifiContext] isEnabled=%b, isAlwaysScan=%b => clear",
									isEnabled, isAlwaysScan));
			// this trigger the sending the empty "scan" data, which means to use cellular (and/or gps) only by server.
			stayManager.clearLastScanResult();
		}
    }
    
    
    /**
     * Unlike updateAndProcessWifiContext, this requests a scan only in always-scan mode. With wifi
     * enabled it just logs.
     */
    public void updateWifiContext(ServiceState currentGpsState) {
        boolean isEnabled = WifiUtils.isWifiEnabled2(context);
        boolean isAlwaysScan = WifiUtils.isScanAlwaysAvailable2(context);

        updateWifiDisabledFlag(isEnabled);

        if (isEnabled) {
			LogFileWriter.logDebug(TAG,String.format("[wifi] [updateWifiContext] isEnabled=%b, isAlwaysScan=%b => scan",isEnabled, isAlwaysScan));
		} else if (isAlwaysScan) {
			LogFileWriter.logDebug(TAG,
					String.format("[wifi] [updateWifiContext] isEnabled=%b, isAlwaysScan=%b => scan",
									isEnabled, isAlwaysScan));
			wifiScanner.requestScan(false, false);
		} else {
			LogFileWriter.logDebug(TAG,
					String.format("[wifi] [updateWifiContext] isEnabled=%b, isAlwaysScan=%b => clear",
									isEnabled, isAlwaysScan));
			// this trigger the sending the empty "scan" data, which means to use cellular (and/or gps) only by server.
			stayManager.clearLastScanResult();
		}
    }

    
    /**
     * the accessor to provide WIFI stay manager.
     * @return   the stayManger instance.
     */
    public WifiPresenceTracker getStayManager() {
        return stayManager;
    }

    /**
     * update WIFI_DISABLED flag for the app.
     * @param isWifiEnabled    true, if WIFI enabled.
     */
    private void updateWifiDisabledFlag(boolean isWifiEnabled) {
        // The flag holds the opposite of isWifiEnabled, so true means wifi is off.
        synchronized (AppFlags.movementDetected) {
            boolean isDisabled = !(isWifiEnabled);

            LogFileWriter.logDebug(TAG,
            		String.format("[wifi] update WIFI_DISABLED flag to %b.", isDisabled));
            AppFlags.movementDetected.set(isDisabled);
        }
    }


    /**
     * create the latest {@link WifiContext} from WIFI manager.
     * @return the {@link WifiContext} object. may return null.
     */
    private WifiContext getWifiContext() {
        List<ScanResult> scanResultList = wifiScanner.getScanResults();

        WifiContext wifiContext = null;
        // An empty scan sets gpsEnabled to true and returns null. A non-empty scan sets it to
        // false.
        if (scanResultList.size() == 0) {
            LogFileWriter.logDebug(TAG,
                    "[wifi] [getWifiContext] getScanResults returned empty, set CURRENT_WIFI_EMPTY=true, and return null.");
            AppFlags.gpsEnabled.set(true);
            wifiContext = null;
        } else {
            LogFileWriter
                    .logDebug(TAG,
                            String.format("[wifi] [getWifiContext] getScanResults returned non-empty (#AP:%d), set CURRENT_WIFI_EMPTY=false.",
                                    scanResultList.size()));
            AppFlags.gpsEnabled.set(false);

            // convert scan result to filtered wifi result.
            WifiScanUtil.sortByLevel(scanResultList);
            List<ScanResult> filteredScanResultList = WifiScanUtil.filterLocallyAdministered(scanResultList);

            WifiInfo connectedApWifiInfo = wifiScanner.getConnectionInfo();
            updateConnectedWifiFlags(connectedApWifiInfo);

            wifiContext = new WifiContext.Builder(System.currentTimeMillis(),
                    connectedApWifiInfo, filteredScanResultList).build();
        }

        return wifiContext;
    }

    /**
     * update connected WIFI flags.
     * 2 flag will be updated.
     * WIFI_CONNECTED, CLIENT_STATE
     *
     * @param connectedWifiInfo    the current connected i.e. associated AP.
     */
    private void updateConnectedWifiFlags(WifiInfo connectedWifiInfo) {

        if (connectedWifiInfo != null) {
            // Detect valid connected AP. Need to check the BSSID not be masked,
            // because Android return 00:00:00:00:00:00 by masking.
            String bssid = connectedWifiInfo.getBSSID();

            // check the supplicant state.
            SupplicantState supplicantState = connectedWifiInfo.getSupplicantState();
            NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(supplicantState);
            // A CONNECTED supplicant state sets poiDetected and lastState 7. The BSSID check below
            // can then clear poiDetected again.
            if( state == NetworkInfo.DetailedState.CONNECTED ) {
            	AppFlags.poiDetected.set(true);
            	AppFlags.lastState=7;
            	LogFileWriter.logDebug(TAG,"[wifi] supplicant state = CONNECTED => set WIFI_CONNTECTED=true && CLIENT_STATE=WIFI_CONNECTED");
            }

            
            // The all-zero BSSID is the masked value, so it is treated as not connected.
            if (bssid != null
                    && !bssid.equalsIgnoreCase("00:00:00:00:00:00")) {
                AppFlags.poiDetected.set(true);
                LogFileWriter.logDebug(TAG,
                        String.format("[wifi] [updateConnectedWifiFlags] connected to %s. => WIFI_CONNECTED=true", bssid));
            } else {
                AppFlags.poiDetected.set(false);
                String bssidCaption = (bssid!=null)? bssid:"null";
                LogFileWriter.logDebug(TAG,
                        String.format("[wifi] [updateConnectedWifiFlags] disconnected. bssid:%s. WIFI_CONNECTED=false.", bssidCaption));
            }
        } else {
            // A null WifiInfo leaves both flags at their previous values.
            LogFileWriter.logDebug(TAG,
                    "[wifi] [updateConnectedWifiFlags] Do nothing (connectedWifiInfo=null).");
        }

    }
    
    /**
     * To decided whether we need to trigger GPS based on wifi data 
     * @return  true when a new AP is discovered
     */
    public boolean checkForGpsTrigger(){
    	WifiPresenceTracker presence_tracker=this.getStayManager();
    	List<ScanResult> result=presence_tracker.getLastScanResultList();
    	boolean isNewUnknownAp=false;
    	//check whether there are APs we have not seen in recent update,
    	//and that there is a bssid-stay-period
    	if (presence_tracker.hasNoCommonBssid(result) && presence_tracker.isEntering()){
    		isNewUnknownAp=true;
    	}

    	if(isNewUnknownAp){
    		LogFileWriter.logDebug(TAG, "[wifi] [checkForGpsTrigger] true.");
    		return true;
    	}
    	else{
    		LogFileWriter.logDebug(TAG, "[wifi] [checkForGpsTrigger] false.");
    		return false;
    	}
    }

	/**
	 * @return   true, if WIFI is enabled.
	 */
	public boolean isScanAvailable() {
		return wifiScanner.isWifiEnabled();
	}
	
	/**
	 * Start to calculate the bssid stay duration.
	 */
	public void startStayTimer() {
		// 300000 ms is 5 minutes.
		stayManager.updateWifiStayBssidSet(300000L);
	}
	
	/**
	 * Clear the stayManager's stay bssid set
	 */
	public void clearStay() {
		stayManager.clearWifiStayBssidSet();
	}
	
	 /**
     * Build the JSON array describing the connected AP
     * @param connectedWifiInfo
     * @return   JSONArray with first element as BSSID and second element as SSID
     */
    private static JSONArray buildConnectedApJson(WifiInfo connectedWifiInfo) {
        JSONArray jArr = new JSONArray();
        if (connectedWifiInfo != null) {
            String bssid = connectedWifiInfo.getBSSID();
            String ssid = connectedWifiInfo.getSSID();
            if (bssid != null && ssid != null) {
                jArr.put(bssid);
                jArr.put(WifiScanUtil.normalizeUtf8(ssid));
            }
        }
        return jArr;
    }

    /**
     * Build the json object describing the last scan results and the connected AP
     * @param previousCellularScanJson
     * @return the JSON object as a string
     * @throws JSONException
     */
    public String buildScanJson(JSONObject previousCellularScanJson) throws JSONException {
        // Time in seconds
        long timeInSeconds = stayManager.getLastScanTime() / 1000L;

        int lastScanApCount = stayManager.getLastScanResultCount();

        // Get the bssid scan results (in array form)
        JSONArray filteredScanResultJsonArr = WifiScanUtil.toJsonArray(stayManager.getLastScanResultList(),
                10, 460);

        // Get connected AP
        JSONArray lastConnectedApInfo = buildConnectedApJson(stayManager.getLastConnectedWifiInfo());

        // Build the json object
        JSONObject jObj = new JSONObject();
        // Store the cellular data
        if (previousCellularScanJson!= null)
            jObj.put("cell", previousCellularScanJson);

        jObj.put("time", timeInSeconds);
        jObj.put("cwifi", lastConnectedApInfo);
        jObj.put("count", lastScanApCount);
        jObj.put("scan", filteredScanResultJsonArr);
        return jObj.toString();
    }
    
    /**
     * Clear the collection of pending wifi scans
     */
    public void drainPendingScans(){
    	// Clears the list returned by getPendingWifiContexts().
    	ArrayList<WifiContext> wifiScans =stayManager.getPendingWifiContexts();
    	if (wifiScans.size()>0) {
    		LogFileWriter.logDebug(TAG, "[wifi] drainAllPendingWifiScanResults(): "+wifiScans.size());
    		wifiScans.clear();
    	}
    }
}
