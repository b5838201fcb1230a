package com.dalratix.av.htcontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.ButtonDirection;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensStartTest {

    @Test
    public void positionListeningModeAndTargetScreensStart() {
        ApplicationCommon app = ScreenHost.prepare(1);
        app.setParam(KeyId.KEY_ID_SOUND_MODE, ButtonDirection.SET, 2, false);

        PositionActivity position = ScreenHost.start(PositionActivity.class).get();
        assertFalse(position.isFinishing());
        assertEquals(View.VISIBLE, position.findViewById(R.id.layPosPotal).getVisibility());

        ListeningModeActivity listening = ScreenHost.start(ListeningModeActivity.class).get();
        assertFalse(listening.isFinishing());
        assertEquals(View.VISIBLE, listening.findViewById(R.id.listening_menu00).getVisibility());

        TargetActivity target = ScreenHost.start(TargetActivity.class).get();
        assertFalse(target.isFinishing());
    }
}
