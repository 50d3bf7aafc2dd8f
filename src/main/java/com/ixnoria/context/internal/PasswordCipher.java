/*
 * Wraps Encryptor so that encrypted bytes can travel as text. encrypt turns the ciphertext into
 * Base64, and decrypt decodes the Base64 before handing the bytes back to Encryptor.
 */
package com.ixnoria.context.internal;

import android.content.Context;
import android.util.Base64;

import java.security.GeneralSecurityException;

/**
 * Text form of Encryptor: encrypts a string to Base64 and back, for values kept in preferences
 * and in the raw-data backup.
 */
public class PasswordCipher {

    private final Encryptor encryptor;

    private PasswordCipher(Encryptor encryptor) {
        this.encryptor = encryptor;
    }

    /**
     * Builds a new Encryptor on every call rather than sharing one.
     */
    public static PasswordCipher getInstance(Context context) throws GeneralSecurityException {
        return new PasswordCipher(new Encryptor(context));
    }

    public String encrypt(String clearText) {
        try {
            // NO_WRAP keeps the text on one line, and decrypt decodes with the same flag.
            return Base64.encodeToString(encryptor.encrypt(clearText), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Cipher failures are rethrown unchecked, so callers of encrypt and decrypt do not
            // have to handle GeneralSecurityException.
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String encrypted) {
        try {
            return encryptor.decrypt(Base64.decode(encrypted, Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
