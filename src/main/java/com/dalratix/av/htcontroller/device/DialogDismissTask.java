/*
 * Runs 6.5 seconds after a connection starts. It clears the timeout handler and closes the wait
 * dialog of the latest connector.
 */
package com.dalratix.av.htcontroller.device;

final class DialogDismissTask
	implements Runnable 
{       
	@Override
	public void
	run() {
		
		if(DeviceConnector.instance != null) {
			
			DeviceConnector.getTimeoutHandler().removeCallbacksAndMessages(null);

			DeviceConnector connector = DeviceConnector.instance.get();
			connector.dismissConnectDialog();
		}
	}
	
}
