package com.dalratix.av.htcontroller.activity;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.dalratix.av.htcontroller.device.DeviceControl;
import com.dalratix.av.htcontroller.device.DeviceStatusKeys;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.ParameterManager;
import com.dalratix.av.htcontroller.soundbar.SoundBar;
import com.dalratix.av.htcontroller.soundbar.SoundBarHost;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The home screen's part before it opens one of these screens (parameters at their defaults, the
 * device control attached to an activity, the session flag set, the model in the status array; or
 * the link to the sound bar stand-in, synced), and the user's and the device's part afterwards.
 * Without a link, changes the app passes on to the device control are recorded as
 * "KEY_ID_X=value" in {@link #sent}.
 */
final class ScreenHost {
    static final List<String> sent = new ArrayList<>();
    private static Activity home;

    private ScreenHost() {
    }

    static ApplicationCommon prepare(int model) {
        ParameterManager.setSettingListener(null);
        ParameterManager.initialize();
        ApplicationCommon app = ScreenTestSupport.app();
        home = ScreenTestSupport.home();
        ParameterManager.setStatus(DeviceStatusKeys.MODEL, model);
        sent.clear();
        ParameterManager.setBeamListener((key, oldValue, newValue, force) -> sent.add(key + "=" + newValue));
        return app;
    }

    /** Connects to the sound bar stand-in (set up by the caller) and waits until synced. */
    static void connect() {
        ScreenTestSupport.app().resumeConnection(true, home);
        SoundBarHost.waitFor(() -> DeviceControl.getStatusFlags() == 53);
    }

    static void release() {
        ScreenTestSupport.app().getDeviceControl().resetConnection(false, 1);
    }

    /** The commands with this D0 the sound bar received, each in hex ("4A 1E"). */
    static List<String> received(SoundBar bar, int d0) {
        List<String> out = new ArrayList<>();
        synchronized (bar.received) {
            for (byte[] b : bar.received) {
                if ((b[0] & 0xFF) == d0) {
                    StringBuilder hex = new StringBuilder();
                    for (byte x : b) {
                        hex.append(hex.length() > 0 ? " " : "").append(String.format("%02X", x & 0xFF));
                    }
                    out.add(hex.toString());
                }
            }
        }
        return out;
    }

    static <T extends Activity> ActivityController<T> start(Class<T> screen) {
        return ScreenTestSupport.open(screen).windowFocusChanged(true);
    }

    /** A value the sound bar reported, as the device control stores and passes it on. */
    static void report(KeyId key, int value) {
        ParameterManager.setValue(key, value);
        ParameterManager.commitValue(key, value);
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
    }

    static void drag(View view, float x, float y, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    static void setTalkBack(boolean on) {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        ReflectionHelpers.setField(info, "mComponentName",
                new ComponentName("com.google.android.marvin.talkback", "com.google.android.marvin.talkback.TalkBackService"));
        AccessibilityManager manager = (AccessibilityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(manager).setEnabledAccessibilityServiceList(on ? List.of(info) : Collections.emptyList());
    }
}
