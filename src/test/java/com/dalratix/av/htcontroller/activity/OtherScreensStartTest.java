package com.dalratix.av.htcontroller.activity;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dalratix.av.htcontroller.utils.ApplicationCommon;

/** Smoke test: each screen of issue 6 starts from its intent and stays open. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensStartTest {
    @Test
    public void eachScreenStarts() {
        // MainActivity sets the session flag before it starts any of these screens.
        ((ApplicationCommon) RuntimeEnvironment.getApplication()).setSessionFlag(true);
        Class<?>[] screens = {DebugActivity.class, ReportTestActivity.class, ModelActivity.class,
                DeviceList.class, LicenseActivity.class, PrivacyPolicyActivity.class, GooglePlayServiceActivity.class};
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
            assertFalse(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
