/*
 * When the connect dialog is cancelled, this resets the device link, clears the connector's busy
 * flag, closes the dialog and reports the end of the attempt to the callback.
 */
package com.dalratix.av.htcontroller.device;

import android.content.DialogInterface;

final class ConnectCancelListener 
	implements DialogInterface.OnCancelListener 
{

	private final 
	DeviceConnector
	owner;
	
	ConnectCancelListener(DeviceConnector connector) {
		owner = connector;
	}
	
	@Override
	public void
	onCancel(DialogInterface dialog) {

		if(owner.deviceControl != null) {
			owner.deviceControl.resetConnection(true, 0);
		}
		owner.connectBusy = false;
		dialog.dismiss();
		
		if(owner.callback != null) {
			
			owner.callback.onFinished();
		}
	}
	
}
