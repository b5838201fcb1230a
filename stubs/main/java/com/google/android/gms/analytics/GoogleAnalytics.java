/*
 * Stand-in for the analytics library (com.google.android.gms.analytics), which no registry here
 * serves. It sends nothing anywhere: trackers log each hit they are given, and the app's opt-out
 * flag is kept here. Only the members the app calls.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private boolean appOptOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The id names the tracker's configuration resource; it is only logged with each hit. */
    public Tracker newTracker(int configResId) {
        return new Tracker(this, configResId);
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }
}
