/*
 * Serializable holder for one mp3 string, with its getter and setter declared above the field.
 */
package com.ixbenix.ta.android.json;

import java.io.Serializable;

public class Description_Mp3s implements Serializable {

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public String getMp3() {
        return mp3;
    }

    private String mp3;
}
