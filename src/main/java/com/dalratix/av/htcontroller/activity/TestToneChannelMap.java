package com.dalratix.av.htcontroller.activity;

import android.util.SparseIntArray;

/**
 * Test tone channel spinner position to channel value: FL 1, C 2, FR 3, SR 4, SL 5 and OFF 0, the
 * numbering of the position screen's test tone.
 */
final class TestToneChannelMap extends SparseIntArray {
    final ReportTestActivity reportActivity;

    TestToneChannelMap(ReportTestActivity activity) {
        super();
        this.reportActivity = activity;
        this.put(0, 1);
        this.put(1, 2);
        this.put(2, 3);
        this.put(3, 4);
        this.put(4, 5);
        this.put(5, 0);
    }
}
