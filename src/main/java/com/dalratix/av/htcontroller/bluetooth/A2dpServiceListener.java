/*
 * Callback for the asynchronous A2DP profile proxy requested by BluetoothConnection.connect(),
 * writing its results straight into that object's fields. On connect it keeps the proxy and the
 * first connected device, storing name and address only while that device reports STATE_CONNECTED;
 * on disconnect it closes the proxy and clears all cached state.
 */
package com.dalratix.av.htcontroller.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.util.List;

final class A2dpServiceListener implements BluetoothProfile.ServiceListener {
	final BluetoothConnection manager;


	A2dpServiceListener(BluetoothConnection bluetoothConnection) {
		manager = bluetoothConnection;
	}

	@Override
	public final void onServiceConnected(int profileType, BluetoothProfile profile) {
		if (profileType == BluetoothProfile.A2DP) {
			manager.a2dpProfile = (BluetoothA2dp) profile;
			List<BluetoothDevice> devices = manager.a2dpProfile.getConnectedDevices();
			// With no connected devices, the previously cached device, name and address are left
			// unchanged.
			if (devices.size() > 0) {
				manager.connectedDevice = devices.get(0);
				String name = manager.connectedDevice.getName();
				String addr = manager.connectedDevice.getAddress();
				if (manager.a2dpProfile.getConnectionState(manager.connectedDevice) == BluetoothProfile.STATE_CONNECTED) {
					manager.connectedName = name;
					manager.connectedAddress = addr;
				} else {
					manager.connectedName = null;
					manager.connectedAddress = null;
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(int profileType) {
		if (profileType == BluetoothProfile.A2DP) {
			manager.close();
			manager.clearState();
		}
	}
}
