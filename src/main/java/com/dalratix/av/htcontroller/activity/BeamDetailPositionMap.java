/*
 * Maps channel indexes 0 to 4 to the values 1, 3, 2, 5, 4, so the result is not simply index plus
 * one.
 */
package com.dalratix.av.htcontroller.activity;

import android.util.SparseIntArray;

final class BeamDetailPositionMap extends SparseIntArray
{
	final BeamDetailActivity activity;

	BeamDetailPositionMap(BeamDetailActivity activity) {
		this.activity = activity;
		this.put(0, 1);
		this.put(1, 3);
		this.put(2, 2);
		this.put(3, 5);
		this.put(4, 4);
	}
}
