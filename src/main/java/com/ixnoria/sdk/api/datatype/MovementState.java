/*
 * Fixed set of movement states, with NODATA alongside the movement levels.
 */
package com.ixnoria.sdk.api.datatype;

public enum MovementState {
    STATIONARY, WALKING, MICROMOVEMENT, NODATA, BIGMOVEMENT
};
