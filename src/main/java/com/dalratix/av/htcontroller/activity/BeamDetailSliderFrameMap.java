/*
 * Maps channel indexes 0 to 4 to slider frame drawables, keyed like BeamDetailColorMap; a plain
 * get outside that range returns 0, which is never a valid resource id.
 */
package com.dalratix.av.htcontroller.activity;

import android.util.SparseIntArray;

import com.dalratix.av.htcontroller.R;

final class BeamDetailSliderFrameMap extends SparseIntArray
{
	final BeamDetailActivity activity;

	BeamDetailSliderFrameMap(BeamDetailActivity activity) {
		this.activity = activity;
		this.put(0, R.drawable.beamdetail_sliderframe_fl);
		this.put(1, R.drawable.beamdetail_sliderframe_fr);
		this.put(2, R.drawable.beamdetail_sliderframe_c);
		this.put(3, R.drawable.beamdetail_sliderframe_sl);
		this.put(4, R.drawable.beamdetail_sliderframe_sr);
	}
}
