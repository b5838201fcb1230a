/*
 * Posted by DeviceConnector.markBackground to run after 100 ms. It resets the device link with
 * argument 2 and clears the busy flag.
 */
package com.dalratix.av.htcontroller.device;

final class ConnectTimeoutTask 
	implements Runnable 
{
    
	@Override
	public void
	run() {
		
		if(DeviceConnector.instance != null) {
			
			DeviceConnector connector = DeviceConnector.instance.get();
			
			if(connector.deviceControl != null) {
				
				connector.deviceControl.resetConnection(true, 2);
			}
			connector.connectBusy = false;
		} 
	}

}
