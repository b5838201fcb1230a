package com.dalratix.av.htcontroller.activity;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.ParameterManager;
import com.dalratix.av.htcontroller.soundbar.SoundBar;
import com.dalratix.av.htcontroller.soundbar.SoundBarHost;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Starts the screens as MainActivity does (attached, session set, started by intent), links them
 * to the sound bar stand-in, and plays the user's part (touches, their navi back) and the device's
 * (reports).
 */
final class ScreenTestSupport {
    /** The activity of the last home(), through which connect() links. */
    private static Activity home;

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
        home = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        app().attachActivity(home);
        app().setSessionFlag(true);
        return home;
    }

    /** The last home() connects to the installed sound bar stand-in and syncs with it. */
    static void connect() {
        app().resumeConnection(true, home);
        SoundBarHost.waitForSync();
    }

    /** The home screen connected and synced with the sound bar stand-in. */
    static SoundBar connectedHome() {
        SoundBar bar = SoundBarHost.install();
        home();
        connect();
        return bar;
    }

    /** Drops the link, which outlives the test in DeviceControl's static state. */
    static void disconnect() {
        app().getDeviceControl().resetConnection(false, 1);
    }

    static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Opens the screen with the window focus the system gives it. */
    static <T extends Activity> ActivityController<T> openFocused(Class<T> screen) {
        return open(screen).windowFocusChanged(true);
    }

    static <T extends Activity> ActivityController<T> start(Class<T> screen) {
        home();
        return open(screen);
    }

    /** A value the sound bar reported, as the device control stores and passes it on. */
    static void report(KeyId key, int value) {
        ParameterManager.setValue(key, value);
        ParameterManager.commitValue(key, value);
    }

    /** Lets the app's clock run the given time, running what falls due on the main looper. */
    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, MILLISECONDS);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Touch down and up on the back area of the navi bar, after its 500 ms guard has passed. */
    static void tapNaviBack(Activity activity, int naviId) {
        idle(500);
        View back = activity.findViewById(naviId).findViewById(R.id.layNaviBack);
        touch(back, MotionEvent.ACTION_DOWN, 5, 5);
        touch(back, MotionEvent.ACTION_UP, 5, 5);
    }

    /** The bytes in hex, two digits each, with the separator between them. */
    static String hex(byte[] bytes, String separator) {
        StringBuilder hex = new StringBuilder();
        for (byte x : bytes) {
            hex.append(hex.length() > 0 ? separator : "").append(String.format("%02X", x & 0xFF));
        }
        return hex.toString();
    }

    static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
