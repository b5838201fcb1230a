/*
 * Maps each beam angle key to an index: FL 0, FR 1, C 2, SL 3, SR 4. The map is filled once in the
 * constructor and keeps the owning SetupFragment.
 */
package com.dalratix.av.htcontroller.view;

import com.dalratix.av.htcontroller.device.KeyId;

import java.util.HashMap;

final class BeamAngleMap extends HashMap {
    final SetupFragment owner;

    BeamAngleMap(final SetupFragment owner) {
        super();
        this.owner = owner;
        put(KeyId.KEY_ID_BEAM_ANGLE_FL, 0);
        put(KeyId.KEY_ID_BEAM_ANGLE_SL, 3);
        put(KeyId.KEY_ID_BEAM_ANGLE_C, 2);
        put(KeyId.KEY_ID_BEAM_ANGLE_SR, 4);
        put(KeyId.KEY_ID_BEAM_ANGLE_FR, 1);
    }
}
