package com.dalratix.av.htcontroller.view;

import com.dalratix.av.htcontroller.device.ButtonDirection;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;

final class PowerKeyTask implements Runnable {
    /**
     * {@link StandbyFragment}
     */
    final StandbyFragment owner;

    PowerKeyTask(StandbyFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Any pending powerToggleTask on this handler is cancelled first, so it does not run after
        // the power toggle is sent.
        owner.getHandler().removeCallbacks(owner.powerToggleTask);
        owner.appRef.get().setParam(KeyId.KEY_ID_SYS_POWER, ButtonDirection.TOGGLE, 0, true);
    }
}
