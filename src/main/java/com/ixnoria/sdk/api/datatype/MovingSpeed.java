/*
 * Coarse speed categories; UNKNOWN comes first and so has ordinal zero.
 */
package com.ixnoria.sdk.api.datatype;

public enum MovingSpeed {
    UNKNOWN, NOT_MOVING, SLOW_MOVING, FAST_MOVING
}
