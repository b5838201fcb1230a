/*
 * Maps channel indexes 0 to 4 to the beam-angle parameter keys; BeamDetailAngleSendRunnable looks
 * up the selected channel here, and an index with no entry falls back to KEY_ID_UNDEF.
 */
package com.dalratix.av.htcontroller.activity;

import android.util.SparseArray;

import com.dalratix.av.htcontroller.device.KeyId;

final class BeamDetailAngleKeyMap extends SparseArray<KeyId>
{
	final BeamDetailActivity activity;

	BeamDetailAngleKeyMap(BeamDetailActivity activity) {
		this.activity = activity;
		this.put(0, KeyId.KEY_ID_BEAM_ANGLE_FL);
		this.put(1, KeyId.KEY_ID_BEAM_ANGLE_FR);
		this.put(2, KeyId.KEY_ID_BEAM_ANGLE_C);
		this.put(3, KeyId.KEY_ID_BEAM_ANGLE_SL);
		this.put(4, KeyId.KEY_ID_BEAM_ANGLE_SR);
	}
}
