/*
 * Handles the demo button of the connect dialog. It resets the device link with argument 0, clears
 * the connector's busy flag, closes the dialog and notifies the callback, the same steps as
 * cancelling.
 */
package com.dalratix.av.htcontroller.device;

import android.content.DialogInterface;

final class DemoClickListener 
	implements DialogInterface.OnClickListener
{

	private final 
	DeviceConnector
	owner;
	
	DemoClickListener(DeviceConnector connector) {
		owner= connector;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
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
