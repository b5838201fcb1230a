package com.dalratix.av.htcontroller.device;

/**
 * Receives a user's change of the value of a KeyId, with the old and the new value.
 */
public interface BeamListener {
	void onBeamChanged(KeyId key, int oldValue, int newValue, boolean force);
}
