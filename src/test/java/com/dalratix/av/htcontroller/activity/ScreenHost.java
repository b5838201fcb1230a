package com.dalratix.av.htcontroller.activity;

import android.app.Activity;
import android.content.Intent;

import com.dalratix.av.htcontroller.device.DeviceStatusKeys;
import com.dalratix.av.htcontroller.device.ParameterManager;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The home screen's part before it opens one of these screens: parameters at their defaults, the
 * device control attached to an activity, the session flag set, and the model of the status array.
 */
final class ScreenHost {
    private ScreenHost() {
    }

    static ApplicationCommon prepare(int model) {
        ParameterManager.initialize();
        ApplicationCommon app = (ApplicationCommon) RuntimeEnvironment.getApplication();
        app.attachActivity(Robolectric.buildActivity(Activity.class).setup().get());
        app.setSessionFlag(true);
        ParameterManager.setStatus(DeviceStatusKeys.MODEL, model);
        return app;
    }

    static <T extends Activity> ActivityController<T> start(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true);
    }
}
