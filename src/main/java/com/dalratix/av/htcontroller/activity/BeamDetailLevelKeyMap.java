/*
 * Maps channel indexes 0 to 4 to the channel-level parameter keys, which
 * BeamDetailLevelSendRunnable reads for the selected channel, falling back to KEY_ID_UNDEF outside
 * that range.
 */
package com.dalratix.av.htcontroller.activity;

import android.util.SparseArray;

import com.dalratix.av.htcontroller.device.KeyId;

final class BeamDetailLevelKeyMap extends SparseArray<KeyId>
{
	final BeamDetailActivity activity;

	BeamDetailLevelKeyMap(BeamDetailActivity activity) {
		this.activity = activity;
		this.put(0, KeyId.KEY_ID_BEAM_CHLEVEL_FL);
		this.put(1, KeyId.KEY_ID_BEAM_CHLEVEL_FR);
		this.put(2, KeyId.KEY_ID_BEAM_CHLEVEL_C);
		this.put(3, KeyId.KEY_ID_BEAM_CHLEVEL_SL);
		this.put(4, KeyId.KEY_ID_BEAM_CHLEVEL_SR);
	}
}
