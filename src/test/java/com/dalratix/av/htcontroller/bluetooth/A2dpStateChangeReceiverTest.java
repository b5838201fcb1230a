/*
 * Checks that the A2DP connection-state broadcast, sent through the application context, leaves
 * its mark in the "file_connection_a2dp" preferences: connected stores a flag and a time, and
 * disconnected clears both.
 */
package com.dalratix.av.htcontroller.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The system's A2DP broadcast reaches the receiver the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class A2dpStateChangeReceiverTest {
    private static SharedPreferences broadcast(Context context, int state) {
        Intent intent = new Intent("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        intent.putExtra(BluetoothProfile.EXTRA_STATE, state);
        context.sendBroadcast(intent);
        // The receiver runs on the main looper, so it is idled before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        return context.getSharedPreferences("file_connection_a2dp", 0);
    }

    @Test
    public void audioConnectStoresTheTimeAndAnyOtherStateClearsIt() {
        Context context = RuntimeEnvironment.getApplication();
        long before = System.currentTimeMillis();
        SharedPreferences stored = broadcast(context, BluetoothProfile.STATE_CONNECTED);
        assertTrue(stored.getBoolean("key_connected_boolean", false));
        // Compared to the clock read before sending, so the time was stamped by this broadcast.
        assertTrue(stored.getLong("key_connected_time", -1) >= before);

        stored = broadcast(context, BluetoothProfile.STATE_DISCONNECTED);
        assertFalse(stored.getBoolean("key_connected_boolean", true));
        // Defaults opposite to the expected values show that both keys were written and not left
        // absent.
        assertEquals(-1L, stored.getLong("key_connected_time", 0));
    }
}
