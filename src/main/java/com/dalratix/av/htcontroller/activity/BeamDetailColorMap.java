/*
 * Maps channel indexes 0 to 4 to color resource ids; as with any SparseIntArray, a plain get on an
 * absent index returns 0.
 */
package com.dalratix.av.htcontroller.activity;

import android.util.SparseIntArray;

import com.dalratix.av.htcontroller.R;

final class BeamDetailColorMap extends SparseIntArray
{
	final BeamDetailActivity activity;

	BeamDetailColorMap(BeamDetailActivity activity) {
		this.activity = activity;
		this.put(0, R.color.col_bd_detail_fl);
		this.put(1, R.color.col_bd_detail_fr);
		this.put(2, R.color.col_bd_detail_c);
		this.put(3, R.color.col_bd_detail_sl);
		this.put(4, R.color.col_bd_detail_sr);
	}
}
