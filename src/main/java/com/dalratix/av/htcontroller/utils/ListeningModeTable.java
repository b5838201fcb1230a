/*
 * Holds the data for a six-slot listening mode menu: six view ids, four six-entry mode id lists,
 * and a table that gives each mode id an icon and up to four (code, string) pairs. getModeIds
 * reads a menu type from ParameterManager at the moment of the call, looks it up in one of two
 * maps, and falls back to defaultModeIds when the type is not found. The maps are field
 * initializers declared after the arrays they store. Because initializers run in declaration
 * order, moving the maps above the arrays would make them store nulls.
 */
package com.dalratix.av.htcontroller.utils;

import android.util.SparseArray;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.ParameterManager;

public final class ListeningModeTable {
    public final String tag = "TVPApp.TUTLL";
    public final int modeNone = 0;
    public final int modeStereo = 1;
    public final int modeTarget = 2;
    public final int mode5Beam = 3;
    public final int modeSt3Beam = 4;
    public final int mode3Beam = 5;
    public final int modeMySurround = 6;
    public final int modeHpStereo = 7;
    public final int modeHpSurround = 8;
    public final int modeExtended = 513;
    /**
     * 65280 is 0xFF00. For example, 513 & 0xFF00 = 512 = flagBit9 and 513 & maskLow = 1 =
     * modeStereo.
     */
    public final int maskModeFlags = 65280;
    public final int kindNone = 0;
    public final int flagBit8 = 256;
    public final int flagBit9 = 512;
    public final int flagBit8And9 = 768;
    private final int codeStereo = 1;
    private final int codeTarget = 2;
    private final int code5Beam = 3;
    private final int codeSt3Beam = 4;
    private final int code3Beam = 5;
    private final int codeMySurround = 6;
    private final int codeStereoBeam = 9;
    private final int codeSurround = 0;
    private final int codeStereoGroup = 10;
    public final int maskLow = 255;
    public final int zeroA = 0;
    public final int zeroB = 0;
    public final int sixCode = 6;
    private final int[] listeningMenuIds = new int[]{R.id.listening_menu00, R.id.listening_menu01, R.id.listening_menu02, R.id.listening_menu03, R.id.listening_menu04, R.id.listening_menu05};
    final int[] defaultModeIds = new int[]{1, 2, 3, 4, 5, 6};
    final int[] altModeIds = new int[]{7, 8, 0, 0, 0, 0};
    final int[] stereoModeIds = new int[]{513, 2, 3, 4, 5, 6};
    final int[] emptyModeIds = new int[]{0, 0, 0, 0, 0, 0};
    // Each row: mode id, icon, then four (code, string resource) pairs; code 255 marks an unused pair.
    private final int[][] modeTable = new int[][]{{0, 0, 255, 0, 255, 0, 255, 0, 255, 0}, {1, R.drawable.icon_stereo_dark, 255, 0, 1, R.string.str_listeningmode_stereo, 255, 0, 255, 0}, {2, R.drawable.icon_target_dark, 255, 0, 2, R.string.str_listeningmode_target, 255, 0, 255, 0}, {3, R.drawable.icon_5beam_dark, 255, 0, 3, R.string.str_listeningmode_5beam, 255, 0, 255, 0}, {4, R.drawable.icon_st3beam_dark, 255, 0, 4, R.string.str_listeningmode_st3beam, 255, 0, 255, 0}, {5, R.drawable.icon_3beam_dark, 255, 0, 5, R.string.str_listeningmode_3beam, 255, 0, 255, 0}, {6, R.drawable.icon_mysur_dark, 255, 0, 6, R.string.str_listeningmode_mysurround, 255, 0, 255, 0}, {7, R.drawable.icon_hp_st_dark, 255, 0, 1, R.string.str_listeningmode_stereo, 255, 0, 255, 0}, {8, R.drawable.icon_hp_sur_dark, 255, 0, 0, R.string.str_listeningmode_surround, 255, 0, 255, 0}, {513, R.drawable.icon_stereo_dark, 10, R.string.str_listeningmode_stereo, 1, R.string.str_listeningmode_stereo, 9, R.string.str_listeningmode_stereobeam, 255, 0}};
    private final SparseArray defaultModeMap = new ListeningModeDefaultMap(this);
    private final SparseArray altModeMap = new ListeningModeAltMap(this);

    /**
     * The maps are never refilled, so every later getModeIds call returns defaultModeIds.
     */
    public final void clearCaches() {
        this.defaultModeMap.clear();
        this.altModeMap.clear();
    }

    /**
     * Type 1 looks up ParameterManager.altListeningMenuType in altModeMap, and any other type
     * looks up listeningMenuType in defaultModeMap. For example, type 1 with an alternate type of
     * 3 gives {7, 8, 0, 0, 0, 0}. An alternate type of 1 is not in altModeMap, so it gives
     * defaultModeIds.
     */
    public final int[] getModeIds(int type) {
        int[] found;
        if (type == 1) {
            found = (int[])this.altModeMap.get(ParameterManager.altListeningMenuType);
        } else {
            found = (int[])this.defaultModeMap.get(ParameterManager.listeningMenuType);
        }

        int[] ids;
        if (found == null) {
            ids = this.defaultModeIds;
        } else {
            ids = found;
        }

        return ids;
    }

    public final int[][] getModeTable() {
        return this.modeTable;
    }

    public final int[] getMenuIds() {
        return this.listeningMenuIds;
    }
}
