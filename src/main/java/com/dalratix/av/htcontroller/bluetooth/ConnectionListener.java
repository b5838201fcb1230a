package com.dalratix.av.htcontroller.bluetooth;

/**
 * Single cancel() callback; implementers decide what is cancelled.
 */
public interface ConnectionListener {
	void cancel();
}
