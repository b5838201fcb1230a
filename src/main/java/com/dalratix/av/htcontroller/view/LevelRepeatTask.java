package com.dalratix.av.htcontroller.view;

import com.dalratix.av.htcontroller.device.ButtonDirection;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;

/**
 * Handles repeated bass level steps for the sound fragment.
 *
 */
final class LevelRepeatTask implements Runnable {
    /** Reference to the sound fragment. */
    final SoundFragment soundFragment;

    /**
     * Creates a new level repeat task for the given sound fragment.
     * @param fragment the sound fragment to perform repeated bass steps
     */
    LevelRepeatTask(final SoundFragment fragment) {
        this.soundFragment = fragment;
    }

    @Override
    public void run() {
        // Any pending copy of this runnable is removed first, so only one bass repeat is queued at
        // a time.
        soundFragment.getHandler().removeCallbacks(soundFragment.bassRepeat);
        final ApplicationCommon app = soundFragment.appRef.get();
        // Losing device control ends the chain, because nothing is posted again.
        if (app.hasDeviceControl()) {
            if (soundFragment.bassIncPressed) {
                soundFragment.stepBassDirection(ButtonDirection.UP);
                // Re-posting repeats the bass step every sendInterval ms until both pressed flags
                // are cleared. Increase takes priority over decrease.
                soundFragment.getHandler().postDelayed(soundFragment.bassRepeat, soundFragment.sendInterval);
            } else if (soundFragment.bassDecPressed) {
                soundFragment.stepBassDirection(ButtonDirection.DOWN);
                soundFragment.getHandler().postDelayed(soundFragment.bassRepeat, soundFragment.sendInterval);
            }
        }
    }
}
