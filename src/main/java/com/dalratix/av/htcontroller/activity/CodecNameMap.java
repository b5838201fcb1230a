/*
 * Maps codec numbers 0 to 5 to display names. SparseArray.get returns null for any other key.
 */
package com.dalratix.av.htcontroller.activity;

import android.util.SparseArray;

final class CodecNameMap extends SparseArray {
    final ReportTestActivity reportActivity;

    CodecNameMap(ReportTestActivity activity) {
        super();
        this.reportActivity = activity;
        this.put(0, "None");
        this.put(1, "SBC");
        this.put(2, "FastStream");
        this.put(3, "MP3");
        this.put(4, "AAC");
        this.put(5, "apt-X");
    }
}
