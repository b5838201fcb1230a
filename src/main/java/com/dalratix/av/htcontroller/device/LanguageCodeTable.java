/*
 * Maps each OSD language index 0 to 10, the range of KEY_ID_DISP_OSD_LANGUAGE, to a code byte of
 * the same number.
 */
package com.dalratix.av.htcontroller.device;

import android.util.SparseArray;

/**
 * 事前定義値テーブル
 */
final class LanguageCodeTable extends SparseArray {
    LanguageCodeTable() {
        put(0, (byte) 0);
        put(1, (byte) 1);
        put(2, (byte) 2);
        put(3, (byte) 3);
        put(4, (byte) 4);
        put(5, (byte) 5);
        put(6, (byte) 6);
        put(7, (byte) 7);
        put(8, (byte) 8);
        put(9, (byte) 9);
        put(10, (byte) 10);
    }
}
