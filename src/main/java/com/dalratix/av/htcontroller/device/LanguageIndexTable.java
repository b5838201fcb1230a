package com.dalratix.av.htcontroller.device;

import java.util.HashMap;

/**
 * 事前定義値テーブル: OSD language byte to its index, the inverse of LanguageCodeTable
 */
final class LanguageIndexTable extends HashMap {
    LanguageIndexTable() {
        for (int i = 0; i <= 10; i++) {
            put((byte) i, i);
        }
    }
}
