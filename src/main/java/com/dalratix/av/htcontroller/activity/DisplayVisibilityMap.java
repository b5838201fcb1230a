/*
 * Maps keys 0 and 1 to two fixed label strings. SparseArray.get returns null for any other key.
 */
package com.dalratix.av.htcontroller.activity;

import android.util.SparseArray;

final class DisplayVisibilityMap extends SparseArray {
    final ReportTestActivity reportActivity;

    DisplayVisibilityMap(ReportTestActivity activity) {
        super();
        this.reportActivity = activity;
        this.put(0, "非表示");
        this.put(1, "表示");
    }
}
