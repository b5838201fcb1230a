/*
 * Host glue: a BluetoothDevice shadow (set for all tests in robolectric.properties) that opens the
 * framework's RFCOMM socket as usual and hands it to the sound bar stand-in.
 */
package com.dalratix.av.htcontroller.soundbar;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowSoundBarDevice extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = reflector(DeviceReflector.class, device).createInsecureRfcommSocketToServiceRecord(uuid);
        SoundBarHost.onSocket(device, socket);
        return socket;
    }

    @ForType(BluetoothDevice.class)
    interface DeviceReflector {
        @Direct
        BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException;
    }
}
