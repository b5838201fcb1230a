/*
 * Maps the two aux assignment keys to indices 0 and 1. The map is filled in the constructor and
 * keeps the owning SetupFragment.
 */
package com.dalratix.av.htcontroller.view;

import com.dalratix.av.htcontroller.device.KeyId;

import java.util.HashMap;

final class AuxAssignMap extends HashMap {
    final SetupFragment owner;

    AuxAssignMap(final SetupFragment owner) {
        super();
        this.owner = owner;
        put(KeyId.KEY_ID_ASSIGN_AUX1, 0);
        put(KeyId.KEY_ID_ASSIGN_AUX2, 1);
    }
}
