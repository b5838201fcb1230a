package com.dalratix.av.htcontroller.view;

import com.dalratix.av.htcontroller.device.ButtonDirection;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;

/**
 * Handles repeated subwoofer level steps for the sound fragment.
 *
 */
final class PowerRepeatTask implements Runnable {
    /** Reference to the sound fragment. */
    final SoundFragment soundFragment;

    /**
     * Creates a new power repeat task for the given sound fragment.
     * @param fragment the sound fragment to perform repeated subwoofer steps
     */
    PowerRepeatTask(final SoundFragment fragment) {
        this.soundFragment = fragment;
    }

    @Override
    public void run() {
        // Any pending copy of this runnable is removed first, so at most one repeat is queued even
        // if run() is also called directly.
        soundFragment.getHandler().removeCallbacks(soundFragment.subwooferRepeat);
        final ApplicationCommon app = soundFragment.appRef.get();
        // Without device control the task ends here without re-posting, which stops the repeat.
        if (app.hasDeviceControl()) {
            if (soundFragment.subwooferIncPressed) {
                soundFragment.stepSubwooferDirection(ButtonDirection.UP);
                // Re-posting itself steps the subwoofer level again every sendInterval ms while
                // the increase flag stays set. Clearing both flags stops the chain at the next
                // run.
                soundFragment.getHandler().postDelayed(soundFragment.subwooferRepeat, soundFragment.sendInterval);
            } else if (soundFragment.subwooferDecPressed) {
                soundFragment.stepSubwooferDirection(ButtonDirection.DOWN);
                soundFragment.getHandler().postDelayed(soundFragment.subwooferRepeat, soundFragment.sendInterval);
            }
        }
    }
}
