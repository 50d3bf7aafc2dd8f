/*
 * Checks that AcxDevice.getDeviceKey, given an application whose secure ANDROID_ID is set, returns
 * a key beginning with that id.
 */
package com.ixnoria.context.api.model.internal;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AcxDeviceTest {

    @Test
    public void aDeviceWithoutAnImeiIsKeyedByItsOwnId() {
        Context app = RuntimeEnvironment.getApplication();
        // The id is written before the call so that key derivation reads it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9c1f0e7a5b3d2c41");
        String key = AcxDevice.getDeviceKey(app);
        // Only the prefix is checked, since the key may carry more after the id; the key itself is
        // the failure message.
        assertTrue(key, key.startsWith("9c1f0e7a5b3d2c41"));
    }
}
