/*
 * Caches the A2DP device the phone is connected to, filled in asynchronously: connect() requests
 * the profile proxy and A2dpServiceListener later writes proxy, device, name and address into
 * these fields. close() releases the proxy and clearState() forgets everything.
 */
package com.dalratix.av.htcontroller.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

public final class BluetoothConnection {
	/**
	 * Null on hardware without Bluetooth, in which case connect() and close() do nothing.
	 */
	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	BluetoothA2dp a2dpProfile = null;
	String connectedName = null;
	String connectedAddress = null;
	BluetoothDevice connectedDevice = null;

	public final void close() {
		if (adapter != null) {
			adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProfile);
		}
	}

	public final void connect(Context context) {
		A2dpServiceListener listener = new A2dpServiceListener(this);
		if (adapter != null) {
			adapter.getProfileProxy(context, listener, BluetoothProfile.A2DP);
		}
	}

	public final void clearState() {
		a2dpProfile = null;
		connectedName = null;
		connectedAddress = null;
		connectedDevice = null;
	}

	public final String getConnectedName() {
		return connectedName;
	}

	/**
	 * Unlike the cached name, the address is checked against the live connection state on every
	 * call.
	 */
	public final String getConnectedAddress() {
		if (connectedDevice != null) {
			if (a2dpProfile.getConnectionState(connectedDevice) == BluetoothProfile.STATE_CONNECTED) {
				return connectedAddress;
			}
		}
		return null;
	}
}
