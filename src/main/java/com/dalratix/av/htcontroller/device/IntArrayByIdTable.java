package com.dalratix.av.htcontroller.device;

import java.util.HashMap;

/**
 * 事前定義値テーブル: {bias, divisor, floor, ceiling} of a level byte
 */
final class IntArrayByIdTable extends HashMap {
    IntArrayByIdTable() {
        put(2, new int [] {0, 1, -128, 127});
        put(1, new int [] {0, 1, -128, 127});
        put(0, new int [] {0, 1, -128, 127});
    }
}
