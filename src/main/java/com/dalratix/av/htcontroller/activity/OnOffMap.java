/*
 * Maps 0 to "OFF" and 1 to "ON". Any other key gives null.
 */
package com.dalratix.av.htcontroller.activity;

import android.util.SparseArray;

final class OnOffMap extends SparseArray {
    final ReportTestActivity reportActivity;

    OnOffMap(ReportTestActivity activity) {
        super();
        this.reportActivity = activity;
        this.put(0, "OFF");
        this.put(1, "ON");
    }
}
