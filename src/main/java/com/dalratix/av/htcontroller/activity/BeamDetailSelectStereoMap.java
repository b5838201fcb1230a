/*
 * Maps indexes 0 to 2 to the st3 selection drawables; SparseIntArray keeps keys sorted despite the
 * put order, and 3 or 4 get 0.
 */
package com.dalratix.av.htcontroller.activity;

import android.util.SparseIntArray;

import com.dalratix.av.htcontroller.R;

final class BeamDetailSelectStereoMap extends SparseIntArray
{
	final BeamDetailActivity activity;

	BeamDetailSelectStereoMap(BeamDetailActivity activity) {
		this.activity = activity;
		this.put(2, R.drawable.beamdetail_select_st3_c);
		this.put(0, R.drawable.beamdetail_select_st3_l);
		this.put(1, R.drawable.beamdetail_select_st3_r);
	}
}
