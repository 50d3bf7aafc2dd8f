/*
 * All state is static and guarded by the class lock, so every caller shares one pending code and
 * one queue. recordState ORs each decision into the pending code and keeps only the latest state.
 * commitPendingBits seals that code with the state and queues it. drainReasons hands the queue to
 * whoever writes the next row.
 */
package com.ixnoria.context.internal;

import com.ixnoria.context.core.CoreInfo;

import java.util.ArrayList;

/**
 * Packs the GPS controller's decisions into reason codes that ride on the raw location rows.
 * A code holds the reason bits (bits 0-12), the target bits (13-18) and the state it was taken
 * in (19-24), so it stays below bit 30.
 */
public class ReasonCodec {

    private static int pendingBits = 0;
    private static int pendingState = 0;
    private static final ArrayList<Integer> reasons = new ArrayList<Integer>();

    /**
     * Adds a decision to the pending code.
     */
    public static synchronized void recordState(CoreInfo.ServiceState state, int reasonBits, int targetBits) {
        pendingState = state.getValue();
        // Example: reasonBits 0x5 with targetBits 0x2 adds 0x5 | 0x4000 = 0x4005. The masks keep
        // each part inside its own field.
        pendingBits |= (reasonBits & 0x1fff) | (targetBits & 0x3f) << 13;
    }

    /**
     * Moves the pending code to the reasons waiting for a row.
     */
    public static synchronized void commitPendingBits() {
        // With no bits recorded, nothing is queued, even if a state was set.
        if (pendingBits == 0) return;
        reasons.add(pendingBits | (pendingState & 0x3f) << 19);
        pendingBits = 0;
    }

    /**
     * Returns the waiting reasons, oldest first, and empties the list.
     */
    public static synchronized ArrayList<Integer> drainReasons() {
        ArrayList<Integer> drained = new ArrayList<Integer>(reasons);
        reasons.clear();
        return drained;
    }
}
