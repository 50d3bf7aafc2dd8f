/*
 * Stores only the record's row reference, so getData returns that row without the rest of the
 * record's state.
 */
package com.ixnoria.context.internal;

/**
 * Keeps the location row of a raw record for the federated queue.
 */
public class LocationHolder {
    private final LocationRow data;

    public LocationHolder(LocationRecord record) {
        this.data = record.row;
    }

    public LocationRow getData() {
        return data;
    }
}
