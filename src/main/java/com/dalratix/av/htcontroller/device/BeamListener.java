package com.dalratix.av.htcontroller.device;

/**
 * Receives beam changes, with the zone identified by a KeyId.
 */
public interface BeamListener {
	void onBeamChanged(KeyId zoneId, int index, int pattern, boolean isOn);
}
