/*
 * Keeps one shared reader of the phone's cell list. getInstance creates it from the core service's
 * context, refresh replaces the cached JSON snapshot, and getCellInfo returns the last snapshot,
 * or null before the first successful refresh. stopListening drops both the snapshot and the
 * singleton, so the next getInstance builds a new reader with no reading.
 */
package com.ixnoria.context.internal;

import android.content.Context;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import com.ixnoria.context.core.AcxCoreService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads the cells the phone sees, for the raw rows' scan data:
 * {"time": seconds, "cells": [{"type", "mcc", "mnc", "lac", "cid", "dbm"}, ...]}.
 */
public class CellInfoManager {

    private static final String TAG = CellInfoManager.class.getSimpleName();

    /**
     * Guarded by the class lock, in getInstance and in stopListening alike.
     */
    private static CellInfoManager instance;

    private final TelephonyManager telephonyManager;
    /**
     * Replaced whole by refresh and never edited in place, so a caller sees either the old
     * snapshot or the new one.
     */
    private JSONObject cellInfo;

    private CellInfoManager(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static synchronized boolean isCreated() {
        return instance != null;
    }

    public static synchronized CellInfoManager getInstance(AcxCoreService service) {
        if (instance == null) {
            instance = new CellInfoManager(service.context);
        }
        return instance;
    }

    public synchronized JSONObject getCellInfo() {
        return cellInfo;
    }

    /**
     * A failed refresh leaves the previous snapshot in place. A missing TelephonyManager or a null
     * cell list still stores a snapshot, with an empty "cells" array.
     */
    public synchronized void refresh() {
        try {
            // getAllCellInfo throws SecurityException when the app lacks location permission; the
            // handler below catches it and only logs.
            List<CellInfo> cells = telephonyManager == null ? null : telephonyManager.getAllCellInfo();
            JSONArray jArr = new JSONArray();
            if (cells != null) {
                for (CellInfo cell : cells) {
                    jArr.put(toJson(cell));
                }
            }
            JSONObject jObj = new JSONObject();
            // The time is in whole seconds: 1,500,000 ms becomes 1500.
            jObj.put("time", System.currentTimeMillis() / 1000);
            jObj.put("cells", jArr);
            cellInfo = jObj;
        } catch (SecurityException e) {
            LogFileWriter.logDebug(TAG, "[cell] no permission: " + e.getMessage());
        } catch (JSONException e) {
            LogFileWriter.logError(TAG, "[cell] " + e.getMessage());
        }
    }

    /**
     * Drops the last reading; the next getInstance starts afresh.
     */
    public void stopListening() {
        // Uses the class lock, the same one getInstance takes, so the two cannot interleave. An
        // object obtained earlier still works, but it is no longer the shared one.
        synchronized (CellInfoManager.class) {
            cellInfo = null;
            instance = null;
        }
    }

    /**
     * For LTE the tracking area code is stored under "lac" and the cell identity under "cid".
     * JSONObject.put removes a key when its value is null, so a missing MCC or MNC string leaves
     * that key out.
     */
    private static JSONObject toJson(CellInfo cell) throws JSONException {
        JSONObject jObj = new JSONObject();
        if (cell instanceof CellInfoLte) {
            CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
            jObj.put("type", "lte").put("mcc", id.getMccString()).put("mnc", id.getMncString())
                    .put("lac", id.getTac()).put("cid", id.getCi())
                    .put("dbm", ((CellInfoLte) cell).getCellSignalStrength().getDbm());
        } else if (cell instanceof CellInfoGsm) {
            CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
            jObj.put("type", "gsm").put("mcc", id.getMccString()).put("mnc", id.getMncString())
                    .put("lac", id.getLac()).put("cid", id.getCid())
                    .put("dbm", ((CellInfoGsm) cell).getCellSignalStrength().getDbm());
        } else if (cell instanceof CellInfoWcdma) {
            CellIdentityWcdma id = ((CellInfoWcdma) cell).getCellIdentity();
            jObj.put("type", "wcdma").put("mcc", id.getMccString()).put("mnc", id.getMncString())
                    .put("lac", id.getLac()).put("cid", id.getCid())
                    .put("dbm", ((CellInfoWcdma) cell).getCellSignalStrength().getDbm());
        } else {
            // Other cell kinds only get their simple class name as "type", with no identity or
            // signal fields.
            jObj.put("type", cell.getClass().getSimpleName());
        }
        // Every entry, whatever its kind, says whether the phone is registered to that cell.
        jObj.put("registered", cell.isRegistered());
        return jObj;
    }
}
