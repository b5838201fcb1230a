/*
 * Maps channel indexes 0 to 4 to the beamdetail_select_5 drawables, using the same keys as the
 * color and key maps so one selectedChannel indexes them all.
 */
package com.dalratix.av.htcontroller.activity;

import android.util.SparseIntArray;

import com.dalratix.av.htcontroller.R;

final class BeamDetailSelectFiveMap extends SparseIntArray
{
	final BeamDetailActivity activity;

	BeamDetailSelectFiveMap(BeamDetailActivity activity) {
		this.activity = activity;
		this.put(0, R.drawable.beamdetail_select_5_fl);
		this.put(1, R.drawable.beamdetail_select_5_fr);
		this.put(2, R.drawable.beamdetail_select_5_c);
		this.put(3, R.drawable.beamdetail_select_5_sl);
		this.put(4, R.drawable.beamdetail_select_5_sr);
	}
}
