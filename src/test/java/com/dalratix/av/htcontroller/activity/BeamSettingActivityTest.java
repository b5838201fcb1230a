package com.dalratix.av.htcontroller.activity;

import static com.dalratix.av.htcontroller.activity.BeamScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.ParameterManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeamSettingActivityTest {

    @Before
    public void setUp() {
        homeReady();
    }

    private static String button(BeamSettingActivity act) {
        return ((TextView) act.findViewById(R.id.text_bs_exe_btn)).getText().toString();
    }

    @Test
    public void withoutASoundBarTheWizardRunsToItsEndInDemo() {
        BeamSettingActivity act = Robolectric.buildActivity(BeamSettingActivity.class).setup().get();
        assertEquals("Next", button(act));
        tap(act.findViewById(R.id.layout_bs_exe_btn));
        assertEquals("Start", button(act));
        assertEquals(View.VISIBLE, act.findViewById(R.id.textview_bs_exp2).getVisibility());
        assertFalse(act.isFinishing());

        tap(act.findViewById(R.id.layout_bs_exe_btn));
        assertEquals(2, ParameterManager.getValue(KeyId.KEY_ID_INTELLIBEAM_STATE));
        assertTrue(act.isFinishing());
    }
}
