package com.dalratix.av.htcontroller.activity;

import com.dalratix.av.htcontroller.utils.ApplicationCommon;

final class MainRefreshTask implements Runnable {

    final MainActivity activity;

    MainRefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Refreshes the connection flag, then schedules the main screen's connection check 3 seconds
     * later.
     */
    @Override
    public final void run() {
        ((ApplicationCommon) activity.appRef.get()).refreshConnectedFlag();
        activity.getMainHandler().postDelayed(activity.connectionCheckRunnable, 3000L);
    }
}
