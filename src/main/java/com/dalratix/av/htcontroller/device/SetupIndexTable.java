/*
 * Maps setup indices 0 to 3 to equal Byte values; get on any other index returns null.
 */
package com.dalratix.av.htcontroller.device;

import android.util.SparseArray;

/**
 * 事前定義値テーブル
 */
final class SetupIndexTable extends SparseArray {
    SetupIndexTable() {
        put(0, (byte) 0);
        put(1, (byte) 1);
        put(2, (byte) 2);
        put(3, (byte) 3);
    }
}
