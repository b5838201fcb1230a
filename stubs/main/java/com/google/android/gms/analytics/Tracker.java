/*
 * Stand-in for the analytics library's tracker: logs each hit (with the screen name set last)
 * under the tag "Analytics" instead of sending it; while the app has opted out, it logs nothing.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {
    private final GoogleAnalytics analytics;
    private final int configResId;
    private String screenName;

    Tracker(GoogleAnalytics analytics, int configResId) {
        this.analytics = analytics;
        this.configResId = configResId;
    }

    public void setScreenName(String name) {
        screenName = name;
    }

    public void send(Map<String, String> hit) {
        if (!analytics.getAppOptOut()) {
            Log.i("Analytics", "tracker " + configResId + " screen=" + screenName + " " + hit);
        }
    }
}
