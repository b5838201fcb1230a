/*
 * Maps keys 0 to 5 to value-range label strings. These are text only; nothing here limits any
 * value.
 */
package com.dalratix.av.htcontroller.activity;

import android.util.SparseArray;

final class ValueRangeMap extends SparseArray {
    final ReportTestActivity reportActivity;

    ValueRangeMap(ReportTestActivity activity) {
        super();
        this.reportActivity = activity;
        this.put(0, "Value(10-50)");
        this.put(1, "Value(0-180)");
        this.put(2, "Value(3-240)");
        this.put(3, "Value(40-180)");
        this.put(4, "Value(2-160)");
        this.put(5, "Value(26-120)");
    }
}
