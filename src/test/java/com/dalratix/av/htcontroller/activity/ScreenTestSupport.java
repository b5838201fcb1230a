package com.dalratix.av.htcontroller.activity;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.DeviceControl;
import com.dalratix.av.htcontroller.soundbar.SoundBar;
import com.dalratix.av.htcontroller.soundbar.SoundBarHost;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Starts the screens as MainActivity does (attached, session set, started by intent) and taps their navi back. */
final class ScreenTestSupport {
    private ScreenTestSupport() {}

    static ApplicationCommon app() {
        return (ApplicationCommon) RuntimeEnvironment.getApplication();
    }

    /**
     * MainActivity's part before it opens one of these screens: it attaches itself to the device
     * control (whose parameters ApplicationCommon then reads) and sets the session. A screen that
     * listens to the device control as MainActivity does stands in for it.
     */
    static Activity home() {
        Activity host = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        app().attachActivity(host);
        app().setSessionFlag(true);
        return host;
    }

    /** The home screen connected and synced with the sound bar stand-in. */
    static SoundBar connectedHome() {
        SoundBar bar = SoundBarHost.install();
        app().resumeConnection(true, home());
        SoundBarHost.waitFor(() -> DeviceControl.getStatusFlags() == 0x35);
        return bar;
    }

    static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static <T extends Activity> ActivityController<T> start(Class<T> screen) {
        home();
        return open(screen);
    }

    /** Touch down and up on the back area of the navi bar, after its 500 ms guard has passed. */
    static void tapNaviBack(Activity activity, int naviId) {
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        View back = activity.findViewById(naviId).findViewById(R.id.layNaviBack);
        long now = SystemClock.uptimeMillis();
        back.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        back.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
