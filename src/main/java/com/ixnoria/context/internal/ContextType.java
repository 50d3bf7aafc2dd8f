/*
 * Four context categories; UNKNOWN comes first, so its ordinal is zero.
 */
package com.ixnoria.context.internal;

public enum ContextType {
    UNKNOWN,
    PLACE,
    MOTION,
    MOVEMENT
}
