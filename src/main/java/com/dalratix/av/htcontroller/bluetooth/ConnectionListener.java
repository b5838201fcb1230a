package com.dalratix.av.htcontroller.bluetooth;

/**
 * Called when the link to the sound bar is dropped.
 */
public interface ConnectionListener {
	void onDisconnected();
}
