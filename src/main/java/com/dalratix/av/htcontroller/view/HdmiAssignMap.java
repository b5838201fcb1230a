/*
 * Maps the three HDMI assignment keys to indices 0, 1 and 2. The map is filled in the constructor
 * and keeps the owning SetupFragment.
 */
package com.dalratix.av.htcontroller.view;

import com.dalratix.av.htcontroller.device.KeyId;

import java.util.HashMap;

final class HdmiAssignMap extends HashMap {
    final SetupFragment owner;

    HdmiAssignMap(final SetupFragment owner) {
        super();
        this.owner = owner;
        put(KeyId.KEY_ID_ASSIGN_HDMI1, 0);
        put(KeyId.KEY_ID_ASSIGN_HDMI2, 1);
        put(KeyId.KEY_ID_ASSIGN_HDMI3, 2);
    }
}
