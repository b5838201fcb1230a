/*
 * Sparse map from output codes 0 to 6 to fixed label strings, filled once in the constructor; it
 * also keeps the owning ListeningModeActivity in a package-visible field.
 */
package com.dalratix.av.htcontroller.activity;

import android.util.SparseArray;

final class OutputLabelMap  extends SparseArray<String> {
	final ListeningModeActivity activity;

	OutputLabelMap(ListeningModeActivity listeningModeActivity) {
		activity = listeningModeActivity;
		put(0, "output:Speaker");
		put(1, "output:Headphone");
		put(2, "output:Speaker(Surround時BeamMode=5beam)");
		put(3, "output:Speaker(Surround時BeamMode=st+3beam)");
		put(4, "output:Speaker(Surround時BeamMode=3beam)");
		put(5, "output:Speaker(Surround時BeamMode=My Surround)");
		put(6, "output:");
	}
}
