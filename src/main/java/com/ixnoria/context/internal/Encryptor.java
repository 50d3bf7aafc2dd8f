/*
 * The first constructor call in an install generates a 256-bit AES key, stores it Base64 in
 * private preferences, and later instances reuse it. Every encrypt draws a new random IV, and
 * decrypt reads that IV back from the head of the data. Anyone who can read the app's preferences
 * can therefore decrypt the data.
 */
package com.ixnoria.context.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the SDK's local data with AES-GCM under a random key made on first use and kept in
 * the app's private preferences. The output is the 12-byte IV followed by the ciphertext.
 */
public class Encryptor {

    private static final String PREFS = "com.ixnoria.context.keystore";
    private static final String PREF_KEY = "data_key";
    /**
     * Twelve bytes is the standard GCM nonce length. Each call must use a new nonce, because
     * reusing one under the same key breaks GCM.
     */
    private static final int IV_BYTES = 12;

    private final SecretKey key;
    private final SecureRandom random = new SecureRandom();

    public Encryptor(Context context) throws GeneralSecurityException {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The class lock stops two constructors in this process from both finding no key and
        // storing different ones.
        synchronized (Encryptor.class) {
            String stored = prefs.getString(PREF_KEY, null);
            if (stored == null) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                stored = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
                // commit writes to disk before returning, so the key is saved before any data is
                // encrypted with it.
                prefs.edit().putString(PREF_KEY, stored).commit();
            }
            key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
    }

    public byte[] encrypt(String clearText) throws GeneralSecurityException {
        byte[] iv = new byte[IV_BYTES];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // A 128-bit tag is appended to the ciphertext, so a 5-byte text seals to 21 bytes and the
        // output is 33 bytes.
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(clearText.getBytes(StandardCharsets.UTF_8));
        // copyOf puts the IV in the first 12 bytes and pads the rest with zeros; arraycopy then
        // fills that padding with the sealed bytes.
        byte[] out = Arrays.copyOf(iv, IV_BYTES + sealed.length);
        System.arraycopy(sealed, 0, out, IV_BYTES, sealed.length);
        return out;
    }

    public String decrypt(byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // If the data was altered or sealed under another key, tag checking throws
        // AEADBadTagException, which is a GeneralSecurityException. Input shorter than 12 bytes
        // also fails.
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_BYTES));
        return new String(cipher.doFinal(data, IV_BYTES, data.length - IV_BYTES), StandardCharsets.UTF_8);
    }
}
