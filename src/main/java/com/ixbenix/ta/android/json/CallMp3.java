/*
 * Holds one mp3 string with a getter and setter.
 */
package com.ixbenix.ta.android.json;

public class CallMp3 {

    private String mp3;
    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public String getMp3() {
        return mp3;
    }
}
