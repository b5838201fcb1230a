package com.dalratix.av.htcontroller.device;

import java.util.HashMap;

/**
 * 事前定義値テーブル
 */
final class IntArrayByCodeTable extends HashMap {
    IntArrayByCodeTable() {
        put((byte) 0, new int [] {});
        put((byte) 1, new int [] {});
        put((byte) 2, new int [] {});
    }
}
