package com.dalratix.av.htcontroller.activity;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Starts the screens as MainActivity does (session set, started by intent) and taps their navi back. */
final class ScreenTestSupport {
    private ScreenTestSupport() {}

    static ApplicationCommon app() {
        return (ApplicationCommon) RuntimeEnvironment.getApplication();
    }

    static <T extends Activity> ActivityController<T> start(Class<T> screen) {
        // MainActivity attaches itself to the device control (its parameters then read through
        // ApplicationCommon) and sets the session before it opens any of these screens.
        app().attachActivity(Robolectric.buildActivity(Activity.class).setup().get());
        app().setSessionFlag(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup();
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
