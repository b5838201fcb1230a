/*
 * Tests the target-angle screen through ParameterManager, in one case with a connected SoundBar.
 * Every test starts from model 1 with sound mode 2 reported, which the last test shows keeps the
 * screen open, and tearDown drops any link. shown() joins the side and angle texts. The angle is
 * shown as its distance from straight down, so 45 reads "Left 45°", 30 "Left 60°", 50 "Left 40°"
 * and 150 "Right 60°".
 */
package com.dalratix.av.htcontroller.activity;

import static com.dalratix.av.htcontroller.activity.ScreenHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.ParameterManager;
import com.dalratix.av.htcontroller.soundbar.SoundBar;
import com.dalratix.av.htcontroller.soundbar.SoundBarHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TargetActivityTest {

    @Before
    public void setUp() {
        ScreenHost.prepare(1);
        ScreenTestSupport.report(KeyId.KEY_ID_SOUND_MODE, 2);
    }

    @After
    public void tearDown() {
        ScreenTestSupport.disconnect();
    }

    private static String shown(TargetActivity screen) {
        return ((TextView) screen.findViewById(R.id.textview_tg_lr_disp)).getText() + " "
                + ((TextView) screen.findViewById(R.id.textview_tg_prmdisp)).getText();
    }

    @Test
    public void dragSendsTheTargetAngleAndTheSoundBarsValueIsShownAfterRelease() {
        // Sound mode 2 on the bar keeps the sync from ending the target mode that setUp reported.
        SoundBar bar = SoundBarHost.install();
        bar.soundMode = 2;
        ScreenTestSupport.connect();
        TargetActivity screen = ScreenTestSupport.openFocused(TargetActivity.class).get();
        assertEquals("Left 45°", shown(screen));
        // the pivot is at (130, 44) of the 260 x 210 area; straight down is 90, left 0
        View area = screen.findViewById(R.id.layout_tg_anim);
        // Worked: from the pivot this is dx = -100, dy = 58, about 30° below the left, so angle
        // 30, shown as Left 60°.
        ScreenTestSupport.touch(area, MotionEvent.ACTION_DOWN, 30, 102);
        ScreenTestSupport.idle(650);
        assertEquals("Left 60°", shown(screen));
        // The bar answers on its own thread, so its state is polled until the angle arrives.
        SoundBarHost.waitFor(() -> bar.targetAngle == 30);
        // Worked: dx = 70, dy = 40 is about 30° below the right, so angle 180 - 30 = 150, shown as
        // Right 60°.
        ScreenTestSupport.touch(area, MotionEvent.ACTION_MOVE, 200, 84);
        ScreenTestSupport.touch(area, MotionEvent.ACTION_UP, 200, 84);
        ScreenTestSupport.idle(400);
        SoundBarHost.waitFor(() -> bar.targetAngle == 150 && ScreenHost.received(bar, 0x03).contains("03 1C"));
        ScreenTestSupport.idle(500);
        assertEquals("Right 60°", shown(screen));
        assertEquals(150, ParameterManager.getValue(KeyId.KEY_ID_TARGET_ANGLE));
        // LinkedHashSet drops repeats but keeps order, so this pins the distinct angles sent, 0x1E
        // = 30 then 0x96 = 150, however often each was sent.
        assertEquals(List.of("4A 1E", "4A 96"), List.copyOf(new LinkedHashSet<>(ScreenHost.received(bar, 0x4A))));
    }

    @Test
    public void screenReaderTurnButtonsStepAndRepeatWhileHeld() {
        // Set before opening, so the screen is created with a screen reader on.
        ScreenHost.setTalkBack(true);
        TargetActivity screen = ScreenTestSupport.openFocused(TargetActivity.class).get();
        ScreenHost.tap(screen.findViewById(R.id.layout_acc_turnleft));
        View right = screen.findViewById(R.id.layout_acc_turnright);
        ScreenTestSupport.touch(right, MotionEvent.ACTION_DOWN, 1, 1);
        ScreenTestSupport.idle(950);
        ScreenTestSupport.touch(right, MotionEvent.ACTION_UP, 1, 1);
        // With no link, sent records each change: one step from the tap (45 to 44), then steps of
        // 2 while right is held for 950 ms.
        assertEquals(List.of("KEY_ID_TARGET_ANGLE=44", "KEY_ID_TARGET_ANGLE=46", "KEY_ID_TARGET_ANGLE=48",
                "KEY_ID_TARGET_ANGLE=50"), sent);
        assertEquals("Left 40°", shown(screen));
    }

    @Test
    public void arrowAndManImagesComeBackWhenTheirAnimationsEnd() {
        TargetActivity screen = ScreenTestSupport.openFocused(TargetActivity.class).get();
        ScreenTestSupport.idle(500);
        assertNotNull(((ImageView) screen.findViewById(R.id.imageview_tg_arrow)).getDrawable());
        assertNotNull(((ImageView) screen.findViewById(R.id.imageview_tg_man)).getDrawable());
    }

    @Test
    public void leavesWhenTheTargetModeEndsAndGoesHomeOnAnIntelliBeamRun() {
        TargetActivity screen = ScreenTestSupport.openFocused(TargetActivity.class).get();
        // Mode 3 ends the target mode; with true as the default in getBooleanExtra, only a stored
        // false passes.
        ScreenTestSupport.report(KeyId.KEY_ID_SOUND_MODE, 3);
        assertTrue(screen.isFinishing());
        assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra("RET_COM_GO_HOME", true));

        // Mode 2 is reported again before reopening, undoing the change above.
        ScreenTestSupport.report(KeyId.KEY_ID_SOUND_MODE, 2);
        screen = ScreenTestSupport.openFocused(TargetActivity.class).get();
        // IntelliBeam state 4 also finishes the screen, this time asking to go home; the default
        // false makes the extra required.
        ScreenTestSupport.report(KeyId.KEY_ID_INTELLIBEAM_STATE, 4);
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("RET_COM_GO_HOME", false));
    }
}
