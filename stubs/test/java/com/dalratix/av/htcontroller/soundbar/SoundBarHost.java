/*
 * Host glue (stand-in for the phone's Bluetooth side under Robolectric): sets up the phone as a
 * user's phone would be for the sound bar stand-in, with the adapter on, the sound bar bonded
 * under its name and connected for audio (A2DP), and hands each RFCOMM socket the app opens to
 * that device over to the stand-in (see ShadowSoundBarDevice).
 */
package com.dalratix.av.htcontroller.soundbar;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.dalratix.av.htcontroller.device.DeviceControl;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

public final class SoundBarHost {
    private static volatile SoundBar soundBar;

    private SoundBarHost() {
    }

    /** Bonds and A2DP-connects a new sound bar stand-in and returns it. */
    public static SoundBar install() {
        SoundBar bar = new SoundBar();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(SoundBar.ADDRESS);
        shadowOf(device).setName(SoundBar.NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        // Robolectric gives each test a new default adapter, while the app keeps its A2DP tracker,
        // which holds the adapter, in a static: the app makes a new one on its next resume.
        DeviceControl.bluetoothInfo = null;
        soundBar = bar;
        return bar;
    }

    /** When set, the next socket the app opens holds in connect() until the test unblocks it. */
    public static boolean holdConnect;
    /** The last socket the app opened to the stand-in. */
    public static BluetoothSocket lastSocket;

    /** Called by ShadowSoundBarDevice with each socket the app opens. */
    static void onSocket(BluetoothDevice device, BluetoothSocket socket) {
        SoundBar bar = soundBar;
        if (bar != null && SoundBar.ADDRESS.equals(device.getAddress())) {
            ShadowBluetoothSocket shadow = shadowOf(socket);
            lastSocket = socket;
            if (holdConnect) {
                holdConnect = false;
                shadow.blockConnect();
            }
            bar.attach(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
        }
    }

    /**
     * Runs the main looper (the app's handlers) until the condition holds, letting the link's
     * threads work in between; fails after about ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("condition not reached");
    }

    /** Waits as waitFor until the app has synced with the stand-in (DeviceControl's flags 53). */
    public static void waitForSync() {
        waitFor(() -> DeviceControl.getStatusFlags() == 53);
    }

    /** True when the stand-in has received this command (D0 and payload, each byte as an int). */
    public static boolean hasReceived(SoundBar bar, int... command) {
        byte[] bytes = new byte[command.length];
        for (int i = 0; i < command.length; i++) {
            bytes[i] = (byte) command[i];
        }
        synchronized (bar.received) {
            for (byte[] b : bar.received) {
                if (Arrays.equals(b, bytes)) {
                    return true;
                }
            }
        }
        return false;
    }
}
