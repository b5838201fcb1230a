/*
 * Steps a touch state machine for the target angle on the animation handler.
 */
package com.dalratix.av.htcontroller.activity;

import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;

final class TargetAngleRunnable implements Runnable {
    final TargetActivity targetActivity;

    TargetAngleRunnable(TargetActivity activity) {
        super();
        this.targetActivity = activity;
    }

    @Override
    public final void run() {
        // Removing touchRunnable first keeps each run from leaving more than one copy queued by
        // the reposts below.
        this.targetActivity.getAnimHandler().removeCallbacks(this.targetActivity.touchRunnable);
        // State 1 sends the current targetAngle and reposts itself after shortDelay, repeating
        // while the state stays 1. State 2 moves to 3, sends once, and waits longDelay. State 3
        // then reads the device value, redraws with it, resets to 0 and does not repost. State 0
        // or any other value does nothing.
        if(this.targetActivity.touchState == 1) {
            int angle = this.targetActivity.targetAngle;
            this.targetActivity.showAngleLabels(angle);
            this.targetActivity.sendTargetAngle(angle);
            this.targetActivity.getAnimHandler().postDelayed(this.targetActivity.touchRunnable, this.targetActivity.shortDelay);
        } else if(this.targetActivity.touchState == 2) {
            this.targetActivity.touchState = 3;
            int angle = this.targetActivity.targetAngle;
            this.targetActivity.showAngleLabels(angle);
            this.targetActivity.sendTargetAngle(angle);
            this.targetActivity.getAnimHandler().postDelayed(this.targetActivity.touchRunnable, this.targetActivity.longDelay);
        } else if(this.targetActivity.touchState == 3) {
            // read back the angle the device actually applied
            int angle = ((ApplicationCommon) this.targetActivity.appRef.get()).getParamByKey(KeyId.KEY_ID_TARGET_ANGLE);
            this.targetActivity.targetAngle = angle;
            this.targetActivity.showAngleLabels(angle);
            this.targetActivity.updateAngleView(angle, -1, -1, false, true);
            // This branch is the only one that does not repost, so state 0 ends the cycle.
            this.targetActivity.touchState = 0;
        }
    }
}
