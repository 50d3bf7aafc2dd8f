/*
 * Callback contract with two coordinate callbacks, each given latitude and longitude as doubles,
 * and one that carries a UserStay record.
 */
package com.ixnoria.context.internal;

import com.ixnoria.sdk.api.datatype.UserStay;

/**
 * Developer interface for receiving location updates
 * 
 */
public interface LocationUpdateListener {
    void onPositionChanged(double latitude, double longitude);
    void onLocationChanged(double latitude, double longitude);
    void onDataUpdate(UserStay location);
}
