/*
 * An immutable coordinate pair in millionths of a degree; for example, latitude 12.345678 is
 * stored as 12345678.
 */
package com.ixnoria.context.internal;

/**
 * A point in fixed-point degrees: latitude and longitude times one million.
 */
public class PointE6 {
    private final int latE6;
    private final int lngE6;

    public PointE6(int latE6, int lngE6) {
        this.latE6 = latE6;
        this.lngE6 = lngE6;
    }

    public int getLatE6() {
        return latE6;
    }

    public int getLngE6() {
        return lngE6;
    }
}
