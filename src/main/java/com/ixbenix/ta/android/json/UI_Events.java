package com.ixbenix.ta.android.json;

/**
 * Named by the server's replies; no code reads its content.
 */
public class UI_Events {
}
