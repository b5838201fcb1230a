/*
 * Maps status codes 0 to 16 to fixed display strings for a report screen.
 */
package com.dalratix.av.htcontroller.activity;

import android.util.SparseArray;

final class StatusTextMap extends SparseArray {
    final ReportTestActivity reportActivity;

    StatusTextMap(ReportTestActivity activity) {
        super();
        this.reportActivity = activity;
        this.put(0, "No(\u505c\u6b62\u4e2d)");
        this.put(1, "Ready(\u6e96\u5099\u4e2d)");
        this.put(2, "Running(\u5b9f\u884c\u4e2d)");
        // The OK and NG results alternate: 3 and 5 are OK, 4 and 6 are NG.
        this.put(3, "Result OK(\u6b63\u5e38\u306b\u6e2c\u5b9a\u5b8c\u4e86)");
        this.put(4, "Result NG(\u6e2c\u5b9a\u306b\u7570\u5e38\u3042\u308a)");
        this.put(5, "Complete OK(\u6b63\u5e38\u306b\u8a2d\u5b9a\u66f4\u65b0\u5b8c\u4e86)");
        this.put(6, "Complete NG(\u518d\u5b9f\u884c\u306e\u78ba\u8a8d)");
        // Codes 7 to 15 become "Error n" with n equal to the code minus 6, so code 9 shows "Error
        // 3".
        this.put(7, "Error 1");
        this.put(8, "Error 2");
        this.put(9, "Error 3");
        this.put(10, "Error 4");
        this.put(11, "Error 5");
        this.put(12, "Error 6");
        this.put(13, "Error 7");
        this.put(14, "Error 8");
        this.put(15, "Error 9");
        this.put(16, "undef...?");
    }
}
