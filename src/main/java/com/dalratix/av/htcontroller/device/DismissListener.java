/*
 * Dialog dismiss callback that, when DeviceControl.listenerRef is set and its get() returns a
 * listener, casts it to CompletionListener and calls onComplete.
 */
package com.dalratix.av.htcontroller.device;

import android.content.DialogInterface;

 final class DismissListener implements DialogInterface.OnDismissListener {
	final DeviceControl owner;
	
	DismissListener(DeviceControl device) { 
        owner = device; 
    }

	@Override
	public final void onDismiss(DialogInterface dialog) {
		if(DeviceControl.listenerRef != null) {            
            CompletionListener l = (CompletionListener)DeviceControl.listenerRef.get();
            if (l != null) {
                l.onComplete();
            }
        }
	}
}
