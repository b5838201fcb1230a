/*
 * Records A2DP connection changes in the private preferences file "file_connection_a2dp" for other
 * code to read later. A change to STATE_CONNECTED stores the current time in milliseconds and
 * true; every other state, including connecting and disconnecting, stores -1 and false.
 */
package com.dalratix.av.htcontroller.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class A2dpStateChangeReceiver extends BroadcastReceiver {
	private static void saveConnectionState(Context context, long timeWhenConnected, boolean isReceivedMusic) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("file_connection_a2dp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong("key_connected_time", timeWhenConnected);
		editor.putBoolean("key_connected_boolean", isReceivedMusic);
		// commit() writes synchronously on the receiving thread, so the values are saved before
		// onReceive returns.
		editor.commit();
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && intent.getAction().equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				if (extras.getInt(BluetoothProfile.EXTRA_STATE) == BluetoothProfile.STATE_CONNECTED) {
					saveConnectionState(context, System.currentTimeMillis(), true);
				} else {
					saveConnectionState(context, -1L, false);
				}
			}
		}
	}
}
