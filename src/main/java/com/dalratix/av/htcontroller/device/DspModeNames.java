/*
 * Maps DSP mode numbers 0 to 21 to remote command names, and each non-empty name is also a key of
 * RemoteCommandMap, where it selects the bytes to send.
 */
package com.dalratix.av.htcontroller.device;

import android.util.SparseArray;

/**
 * DSPモード番号からリモコンコマンド名への対応テーブル
 */
final class DspModeNames extends SparseArray {
    DspModeNames() {
        put(0, "REM_DSP_OFF");
        put(1, "REM_DSP_OFF_TVPROGRAM");
        put(2, "REM_DSP_TVPROGRAM");
        put(3, "REM_DSP_SCIFI");
        put(4, "REM_DSP_SPECTACLE");
        put(5, "REM_DSP_ADVENTURE");
        put(6, "REM_DSP_MUSICVIDEO");
        put(7, "REM_DSP_CONCERTHALL");
        // Mode 8, like mode 21, holds an empty string instead of a command name; SparseArray.get
        // returns null only for numbers outside 0 to 21.
        put(8, "");
        put(9, "REM_DSP_SPORTS");
        put(10, "REM_DSP_TALKSHOW");
        put(11, "REM_DSP_DRAMA");
        put(12, "REM_DSP_GAME");
        put(13, "REM_MODE_STEREO_DIRECT");
        put(14, "REM_MODE_STEREO_BEAM");
        put(15, "REM_DSP_MOVIE");
        put(16, "REM_DSP_MUSIC");
        put(17, "REM_DSP_GROUP_MOVIE");
        put(18, "REM_DSP_GROUP_MUSIC");
        put(19, "REM_MODE_STEREO");
        put(20, "REM_MODE_TARGET");
        put(21, "");
    }
}
