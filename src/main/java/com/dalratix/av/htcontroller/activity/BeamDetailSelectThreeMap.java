/*
 * Maps indexes 0 to 2 to the select_3 drawables, with 2 on the _c image; a plain get for 3 or 4
 * returns 0.
 */
package com.dalratix.av.htcontroller.activity;

import android.util.SparseIntArray;

import com.dalratix.av.htcontroller.R;

final class BeamDetailSelectThreeMap extends SparseIntArray
{
	final BeamDetailActivity activity;

	BeamDetailSelectThreeMap(BeamDetailActivity activity) {
		this.activity = activity;
		this.put(0, R.drawable.beamdetail_select_3_l);
		this.put(1, R.drawable.beamdetail_select_3_r);
		this.put(2, R.drawable.beamdetail_select_3_c);
	}
}
