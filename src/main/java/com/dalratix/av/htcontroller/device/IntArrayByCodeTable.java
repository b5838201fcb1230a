package com.dalratix.av.htcontroller.device;

import java.util.HashMap;

/**
 * 事前定義値テーブル: {bias, divisor, floor, ceiling} of a level byte
 */
final class IntArrayByCodeTable extends HashMap {
    IntArrayByCodeTable() {
        put((byte) 0, new int [] {0, 1, -128, 127});
        put((byte) 1, new int [] {0, 1, -128, 127});
        put((byte) 2, new int [] {0, 1, -128, 127});
    }
}
