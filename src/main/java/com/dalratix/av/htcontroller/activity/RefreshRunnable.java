package com.dalratix.av.htcontroller.activity;

/**
 * Holds the activity strongly, so it stays reachable while this is still pending.
 */
final class RefreshRunnable implements Runnable {

    final MainActivity mainActivity;

    RefreshRunnable(MainActivity activity) {
        mainActivity = activity;
    }

    // Interface method:

    @Override
    public final void run() {
        mainActivity.clickEnabled = true;
    }
}
