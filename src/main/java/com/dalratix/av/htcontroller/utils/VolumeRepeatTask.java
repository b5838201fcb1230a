/*
 * Repeats a volume step: while the app has device control and the owner's increase or decrease
 * flag is set, it commits one step and posts owner.repeatRunnable again after repeatIntervalMs,
 * first removing any pending post.
 */
package com.dalratix.av.htcontroller.utils;

final class VolumeRepeatTask implements Runnable {

    final VolumeUtils owner;

    VolumeRepeatTask(VolumeUtils owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.obtainHandler().removeCallbacks(owner.repeatRunnable);
        if (owner.appRef.get().hasDeviceControl()) {
            // Up wins when both flags are set; with neither set nothing is posted and repeating
            // stops.
            if (owner.incPressed) {
                owner.commitVolume(VolumeMode.REPEAT_UP);
                owner.obtainHandler().postDelayed(owner.repeatRunnable, owner.repeatIntervalMs);
            } else if (owner.decPressed) {
                owner.commitVolume(VolumeMode.REPEAT_DOWN);
                owner.obtainHandler().postDelayed(owner.repeatRunnable, owner.repeatIntervalMs);
            }
        }
    }
}
