/*
 * Maps the same thirty beam key IDs as BeamChannelIndexTable to a Byte type code that depends only
 * on the key's group and ignores the channel suffix: CHLEVEL 0, ANGLE 1, LENGTH_M 2, FOCAL_M 3,
 * LENGTH_F 18, FOCAL_F 19.
 */
package com.dalratix.av.htcontroller.device;

import java.util.HashMap;

/**
 * Beamに関するパラメータの管理用テーブル
 */
final class BeamParamTypeTable extends HashMap {
    /**
     * The codes jump from 3 to 18 between the FOCAL_M and LENGTH_F groups, so they can't be worked
     * out from a group's position and must be read from here. A key's type here and its index in
     * BeamChannelIndexTable together pick one setting; for example KEY_ID_BEAM_LENGTH_M_C gives
     * type 2 and index 2.
     */
    BeamParamTypeTable() {
        put(KeyId.KEY_ID_BEAM_CHLEVEL_FL, (byte) 0);
        put(KeyId.KEY_ID_BEAM_CHLEVEL_FR, (byte) 0);
        put(KeyId.KEY_ID_BEAM_CHLEVEL_C, (byte) 0);
        put(KeyId.KEY_ID_BEAM_CHLEVEL_SL, (byte) 0);
        put(KeyId.KEY_ID_BEAM_CHLEVEL_SR, (byte) 0);
        put(KeyId.KEY_ID_BEAM_ANGLE_FL, (byte) 1);
        put(KeyId.KEY_ID_BEAM_ANGLE_FR, (byte) 1);
        put(KeyId.KEY_ID_BEAM_ANGLE_C, (byte) 1);
        put(KeyId.KEY_ID_BEAM_ANGLE_SL, (byte) 1);
        put(KeyId.KEY_ID_BEAM_ANGLE_SR, (byte) 1);
        put(KeyId.KEY_ID_BEAM_LENGTH_M_FL, (byte) 2);
        put(KeyId.KEY_ID_BEAM_LENGTH_M_FR, (byte) 2);
        put(KeyId.KEY_ID_BEAM_LENGTH_M_C, (byte) 2);
        put(KeyId.KEY_ID_BEAM_LENGTH_M_SL, (byte) 2);
        put(KeyId.KEY_ID_BEAM_LENGTH_M_SR, (byte) 2);
        put(KeyId.KEY_ID_BEAM_FOCAL_M_FL, (byte) 3);
        put(KeyId.KEY_ID_BEAM_FOCAL_M_FR, (byte) 3);
        put(KeyId.KEY_ID_BEAM_FOCAL_M_C, (byte) 3);
        put(KeyId.KEY_ID_BEAM_FOCAL_M_SL, (byte) 3);
        put(KeyId.KEY_ID_BEAM_FOCAL_M_SR, (byte) 3);
        put(KeyId.KEY_ID_BEAM_LENGTH_F_FL, (byte) 18);
        put(KeyId.KEY_ID_BEAM_LENGTH_F_FR, (byte) 18);
        put(KeyId.KEY_ID_BEAM_LENGTH_F_C, (byte) 18);
        put(KeyId.KEY_ID_BEAM_LENGTH_F_SL, (byte) 18);
        put(KeyId.KEY_ID_BEAM_LENGTH_F_SR, (byte) 18);
        put(KeyId.KEY_ID_BEAM_FOCAL_F_FL, (byte) 19);
        put(KeyId.KEY_ID_BEAM_FOCAL_F_FR, (byte) 19);
        put(KeyId.KEY_ID_BEAM_FOCAL_F_C, (byte) 19);
        put(KeyId.KEY_ID_BEAM_FOCAL_F_SL, (byte) 19);
        put(KeyId.KEY_ID_BEAM_FOCAL_F_SR, (byte) 19);
    }
}
