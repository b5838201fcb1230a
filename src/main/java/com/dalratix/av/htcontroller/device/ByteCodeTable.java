/*
 * Maps Byte keys 0 to 2 to equal Integer values; lookups with an Integer key find nothing.
 */
package com.dalratix.av.htcontroller.device;

import java.util.HashMap;

/**
 * 事前定義値テーブル
 */
final class ByteCodeTable extends HashMap {
    ByteCodeTable() {
        put((byte) 0, 0);
        put((byte) 1, 1);
        put((byte) 2, 2);
    }
}
