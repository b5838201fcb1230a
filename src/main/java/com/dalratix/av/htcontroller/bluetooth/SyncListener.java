package com.dalratix.av.htcontroller.bluetooth;

public interface SyncListener {
	/**
	 * Called when the init sequence with the sound bar is done.
	 */
	void onSynced();
}
