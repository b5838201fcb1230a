package com.dalratix.av.htcontroller.activity;

import android.util.SparseIntArray;

import com.dalratix.av.htcontroller.R;

/**
 * Map from selector layout id to channel index for beam detail buttons.
 *
 */
final class BeamDetailLayoutMap extends SparseIntArray {

    final BeamDetailActivity activity;

    /**
     * Selector ids map to indices 0-4. get() on an unknown id also returns 0, the same as the
     * first entry.
     */
    BeamDetailLayoutMap(BeamDetailActivity activity) {
        this.activity = activity;
        put(R.id.layout_bd_sel_fl, 0);
        put(R.id.layout_bd_sel_fr, 1);
        put(R.id.layout_bd_sel_c, 2);
        put(R.id.layout_bd_sel_sl, 3);
        put(R.id.layout_bd_sel_sr, 4);
    }
}
