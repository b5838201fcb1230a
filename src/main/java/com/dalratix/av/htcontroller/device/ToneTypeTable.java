/*
 * Maps test-tone type indexes 0 to 3 to four fixed code bytes.
 */
package com.dalratix.av.htcontroller.device;

import android.util.SparseArray;

/**
 * 事前定義値テーブル
 */
final class ToneTypeTable extends SparseArray {
    ToneTypeTable() {
        put(0, (byte) 0x11);
        put(1, (byte) 0x21);
        put(2, (byte) 0x41);
        put(3, (byte) 0x81);
    }
}
