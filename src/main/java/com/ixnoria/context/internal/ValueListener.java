package com.ixnoria.context.internal;

import com.ixnoria.sdk.api.datatype.CallbackType;

/**
 * Callback for changes of a context value.
 */
public interface ValueListener
{
    /**
     * Called when a new value has been detected.
     * @param type The kind of value being updated
     * @param data The data from the update.
     */
    public void onValueChanged(CallbackType type, Object data);
}
