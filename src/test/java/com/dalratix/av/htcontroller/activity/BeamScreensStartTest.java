package com.dalratix.av.htcontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.ParameterManager;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Both beam screens open the way the home screen leaves the app: parameters attached, a session running. */
@RunWith(RobolectricTestRunner.class)
public class BeamScreensStartTest {

    @Before
    public void setUp() {
        ParameterManager.initialize();
        ApplicationCommon app = (ApplicationCommon) RuntimeEnvironment.getApplication();
        app.attachActivity(Robolectric.buildActivity(LicenseActivity.class).setup().get());
        app.setSessionFlag(true);
    }

    @Test
    public void beamSettingStartsInGuideMode() {
        BeamSettingActivity act = Robolectric.buildActivity(BeamSettingActivity.class).setup().get();
        assertFalse(act.isFinishing());
        assertEquals("Next", ((TextView) act.findViewById(R.id.text_bs_exe_btn)).getText().toString());
        assertEquals(View.VISIBLE, act.findViewById(R.id.textview_bs_exp1).getVisibility());
    }

    @Test
    public void beamDetailStartsOnTheCentreChannel() {
        ParameterManager.setValue(KeyId.KEY_ID_SOUND_MODE, 3);
        BeamDetailActivity act = Robolectric.buildActivity(BeamDetailActivity.class).setup().get();
        assertFalse(act.isFinishing());
        assertEquals(2, act.selectedChannel);
        assertEquals(View.VISIBLE, act.findViewById(R.id.layout_bd_beamdetail).getVisibility());
    }
}
