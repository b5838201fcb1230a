/*
 * Runs press-and-hold repeats on the beam detail screen. Each run reads the activity's pressed and
 * drag flags and either takes one step or applies the dragged value, then requeues repeatRunnable
 * on the main handler after 200 ms. The flags are checked in a fixed order: angle up, angle down,
 * angle drag, channel up, channel down, channel drag. Only the first active one acts in each run.
 * The loop stops when no branch reposts or when the app has lost device control.
 */
package com.dalratix.av.htcontroller.activity;

import com.dalratix.av.htcontroller.device.ButtonDirection;
import com.dalratix.av.htcontroller.utils.AccessibilityHelper;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;

final class BeamDetailPoller implements Runnable {
    final BeamDetailActivity beamActivity;

    BeamDetailPoller(BeamDetailActivity activity) {
        super();
        this.beamActivity = activity;
    }

    @Override
    public final void run() {
        // Clears any queued repeatRunnable first, so a repost below replaces it instead of adding
        // a second pending copy.
        this.beamActivity.getMainHandler().removeCallbacks(this.beamActivity.repeatRunnable);
        // This returns after the cancel above, so losing device control ends the repeat loop.
        if(!((ApplicationCommon) this.beamActivity.appRef.get()).hasDeviceControl()) {
            return;
        }

        if(this.beamActivity.angleIncPressed) {
            AccessibilityHelper.playClickSound(this.beamActivity.getApplication(), this.beamActivity.angleIncButton);
            this.beamActivity.stepAngle(ButtonDirection.UP);
            // Set after each held-button step, here and in the other three button branches.
            this.beamActivity.touchCancelled = true;
            this.beamActivity.getMainHandler().postDelayed(this.beamActivity.repeatRunnable, 200);
        } else if(this.beamActivity.angleDecPressed) {
            AccessibilityHelper.playClickSound(this.beamActivity.getApplication(), this.beamActivity.angleDecButton);
            this.beamActivity.stepAngle(ButtonDirection.DOWN);
            this.beamActivity.touchCancelled = true;
            this.beamActivity.getMainHandler().postDelayed(this.beamActivity.repeatRunnable, 200);
        } else if(this.beamActivity.angleDragState != 0) {
            // Only drag state 1 applies the value and keeps repeating. Any other nonzero state
            // does nothing, ends the loop, and also keeps the channel branches below from being
            // reached.
            if(this.beamActivity.angleDragState == 1) {
                this.beamActivity.applyBeamLevel(this.beamActivity.selectedChannel, this.beamActivity.angleValue);
                this.beamActivity.getMainHandler().postDelayed(this.beamActivity.repeatRunnable, 200);
            }
        } else if(this.beamActivity.chIncPressed) {
            AccessibilityHelper.playClickSound(this.beamActivity.getApplication(), this.beamActivity.chIncButton);
            this.beamActivity.stepChLevel(ButtonDirection.UP);
            this.beamActivity.touchCancelled = true;
            this.beamActivity.getMainHandler().postDelayed(this.beamActivity.repeatRunnable, 200);
        } else if(this.beamActivity.chDecPressed) {
            AccessibilityHelper.playClickSound(this.beamActivity.getApplication(), this.beamActivity.chDecButton);
            this.beamActivity.stepChLevel(ButtonDirection.DOWN);
            this.beamActivity.touchCancelled = true;
            this.beamActivity.getMainHandler().postDelayed(this.beamActivity.repeatRunnable, 200);
        } else if(this.beamActivity.chDragState != 0) {
            if(this.beamActivity.chDragState == 1) {
                this.beamActivity.applyChLevel(this.beamActivity.selectedChannel, this.beamActivity.chValue);
                this.beamActivity.getMainHandler().postDelayed(this.beamActivity.repeatRunnable, 200);
            }
        }
    }
}
