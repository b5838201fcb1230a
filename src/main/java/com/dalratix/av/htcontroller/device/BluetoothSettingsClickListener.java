/*
 * Handles the setup button of the connect dialog that DeviceConnector builds. It opens the system
 * Bluetooth settings screen through the activity the connector stored, then clears the saved
 * device address and closes the dialog.
 */
package com.dalratix.av.htcontroller.device;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.dalratix.av.htcontroller.utils.ConnectionPrefs;

final class BluetoothSettingsClickListener
	implements DialogInterface.OnClickListener
{

	private final 
	DeviceConnector
	owner;
	
	BluetoothSettingsClickListener(DeviceConnector connector) {
		owner = connector;
	}
	
	@Override
	public void 
	onClick(DialogInterface dialog, int which) {
		Activity activity;
		
		try {
			Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
			
			if(owner.activityRef != null) {
				activity = owner.activityRef.get();
				
				if(activity != null) {
					// Request code 19 is the case that DeviceConnector.handleActivityResult reads
					// on the return from settings.
					activity.startActivityForResult(intent, 19);
				}
			}

		} catch(Exception e) {
		}
		
		// The address is cleared whether or not settings opened, so handleActivityResult for code
		// 19 finds no saved address and uses an empty string.
		ConnectionPrefs.saveConnectedAddress(owner.context.getApplicationContext(), null);
		dialog.dismiss();
	}
	
}
