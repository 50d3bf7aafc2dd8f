/*
 * Wraps one mutable Place reference, which stays null until setPoi is called.
 */
package com.ixnoria.context.internal;

import com.ixnoria.sdk.api.datatype.Place;

/**
 * Holds one personal place of the nearby-place cache.
 */
public class NearbyPoi {
    private Place poi;

    public Place getPoi() {
        return poi;
    }

    public void setPoi(Place poi) {
        this.poi = poi;
    }
}
