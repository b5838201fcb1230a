/*
 * Maps surround mode numbers 0 to 10 and 255 to remote command names; modes 3 and 7 share
 * REM_MODE_5BEAM, while 4, 8 and 255 hold empty strings.
 */
package com.dalratix.av.htcontroller.device;

import android.util.SparseArray;

/**
 * サラウンドモード番号からリモコンコマンド名への対応テーブル
 */
final class SurroundModeNames extends SparseArray {
    SurroundModeNames() {
        put(0, "REM_MODE_SURROUND");
        put(1, "REM_MODE_STEREO_DIRECT");
        put(2, "REM_MODE_TARGET");
        put(3, "REM_MODE_5BEAM");
        put(4, "");
        put(5, "REM_MODE_3BEAM");
        put(6, "REM_MODE_MYSURROUND");
        put(7, "REM_MODE_5BEAM");
        put(8, "");
        put(9, "REM_MODE_STEREO_BEAM");
        put(10, "REM_MODE_STEREO");
        put(255, "");
    }
}
