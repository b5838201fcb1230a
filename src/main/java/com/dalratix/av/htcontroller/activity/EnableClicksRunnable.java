/*
 * Runnable that, when run, sets the main activity's clickEnabled flag back to true and holds no
 * other state.
 */
package com.dalratix.av.htcontroller.activity;

final class EnableClicksRunnable implements Runnable {

    final MainActivity mainActivity;

    EnableClicksRunnable(MainActivity activity) {
        mainActivity = activity;
    }

    // Interface method:

    @Override
    public final void run() {
        mainActivity.clickEnabled = true;
    }
}
