package com.dalratix.av.htcontroller.device;

import android.util.SparseArray;

/**
 * 事前定義値テーブル: test-tone channel (0 off, 1 FL, 2 C, 3 FR, 4 SR, 5 SL) to the channel byte
 */
final class ToneChannelTable extends SparseArray {
    ToneChannelTable() {
        put(0, (byte) 0);
        put(1, (byte) 1);
        put(2, (byte) 2);
        put(3, (byte) 3);
        put(4, (byte) 4);
        put(5, (byte) 5);
    }
}
