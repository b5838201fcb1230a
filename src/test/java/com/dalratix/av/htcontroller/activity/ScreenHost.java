package com.dalratix.av.htcontroller.activity;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.dalratix.av.htcontroller.device.DeviceStatusKeys;
import com.dalratix.av.htcontroller.device.ParameterManager;
import com.dalratix.av.htcontroller.soundbar.SoundBar;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The home screen's part before it opens one of these screens (parameters at their defaults, the
 * device control attached to an activity, the session flag set, the model in the status array),
 * what the sound bar stand-in received, and the user's drags. Without a link, changes the app
 * passes on to the device control are recorded as "KEY_ID_X=value" in {@link #sent}.
 */
final class ScreenHost {
    static final List<String> sent = new ArrayList<>();

    private ScreenHost() {
    }

    static ApplicationCommon prepare(int model) {
        ParameterManager.setSettingListener(null);
        ParameterManager.initialize();
        ApplicationCommon app = ScreenTestSupport.app();
        ScreenTestSupport.home();
        ParameterManager.setStatus(DeviceStatusKeys.MODEL, model);
        sent.clear();
        ParameterManager.setBeamListener((key, oldValue, newValue, force) -> sent.add(key + "=" + newValue));
        return app;
    }

    /** The commands with this D0 the sound bar received, each in hex ("4A 1E"). */
    static List<String> received(SoundBar bar, int d0) {
        List<String> out = new ArrayList<>();
        synchronized (bar.received) {
            for (byte[] b : bar.received) {
                if ((b[0] & 0xFF) == d0) {
                    out.add(ScreenTestSupport.hex(b, " "));
                }
            }
        }
        return out;
    }

    static void tap(View view) {
        ScreenTestSupport.touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        ScreenTestSupport.touch(view, MotionEvent.ACTION_UP, 1, 1);
    }

    static void drag(View view, float x, float y, float dx, float dy) {
        ScreenTestSupport.touch(view, MotionEvent.ACTION_DOWN, x, y);
        ScreenTestSupport.touch(view, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        ScreenTestSupport.touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        ScreenTestSupport.touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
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
