/*
 * Maps input numbers 0 to 4 to string resource ids.
 */
package com.dalratix.av.htcontroller.activity;

import android.util.SparseIntArray;

import com.dalratix.av.htcontroller.R;

final class InputLabelMap extends SparseIntArray {
    final ReportTestActivity reportActivity;

    InputLabelMap(ReportTestActivity activity) {
        super();
        this.reportActivity = activity;
        // Keys 0 and 1 share the same optical label. SparseIntArray.get returns 0 for any key
        // outside 0 to 4.
        this.put(0, R.string.str_input_ass_optical);
        this.put(1, R.string.str_input_ass_optical);
        this.put(2, R.string.str_input_ass_coaxial);
        this.put(3, R.string.str_input_ass_analog);
        this.put(4, R.string.str_input_hdmi);
    }
}
