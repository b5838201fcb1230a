package com.dalratix.av.htcontroller.view;

import com.dalratix.av.htcontroller.device.ButtonDirection;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;

/**
 * Handles repeated treble level steps for the sound fragment.
 *
 */
final class StepRepeatTask implements Runnable {
    /** Reference to the sound fragment. */
    final SoundFragment soundFragment;

    /**
     * Creates a new step repeat task for the given sound fragment.
     * @param fragment the sound fragment to perform repeated treble steps
     */
    StepRepeatTask(final SoundFragment fragment) {
        this.soundFragment = fragment;
    }

    @Override
    public void run() {
        // Any pending copy of this runnable is removed first, so only one treble repeat can be
        // queued at a time.
        soundFragment.getHandler().removeCallbacks(soundFragment.trebleRepeat);
        final ApplicationCommon app = soundFragment.appRef.get();
        // When device control is gone nothing is re-posted, so the repeat chain ends.
        if (app.hasDeviceControl()) {
            if (soundFragment.trebleIncPressed) {
                soundFragment.stepTrebleDirection(ButtonDirection.UP);
                // Each run schedules the next one sendInterval ms later for as long as the
                // increase flag stays set. Increase wins if both flags are set.
                soundFragment.getHandler().postDelayed(soundFragment.trebleRepeat, soundFragment.sendInterval);
            } else if (soundFragment.trebleDecPressed) {
                soundFragment.stepTrebleDirection(ButtonDirection.DOWN);
                soundFragment.getHandler().postDelayed(soundFragment.trebleRepeat, soundFragment.sendInterval);
            }
        }
    }
}
