/*
 * Holds a value together with the ContextType that describes it; both fields are public.
 */
package com.ixnoria.context.internal;

public class TypedValue2 {
    public ContextType type = ContextType.UNKNOWN;
    public Object value;

    public TypedValue2(ContextType type, Object value) {
        this.type = type;
        this.value = value;
    }
}
