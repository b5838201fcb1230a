package com.dalratix.av.htcontroller.bluetooth;

public interface SyncListener {
	/**
	 * Single reset() callback; implementers decide what is reset.
	 */
	void reset();
}
