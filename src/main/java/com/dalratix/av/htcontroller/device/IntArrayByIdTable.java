package com.dalratix.av.htcontroller.device;

import java.util.HashMap;

/**
 * 事前定義値テーブル
 */
final class IntArrayByIdTable extends HashMap {
    IntArrayByIdTable() {
        put(2, new int [] {});
        put(1, new int [] {});
        put(0, new int [] {});
    }
}
