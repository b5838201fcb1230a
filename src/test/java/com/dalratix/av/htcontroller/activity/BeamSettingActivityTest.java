/*
 * Tests the IntelliBeam wizard screen under Robolectric, with a simulated sound bar and, in one
 * test, without one. The tests check the hex commands the bar receives for Next, Start and Back,
 * in order, and check the result on the app's parameters and on the bar's own state.
 */
package com.dalratix.av.htcontroller.activity;

import static com.dalratix.av.htcontroller.activity.BeamScreens.*;
import static com.dalratix.av.htcontroller.activity.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeamSettingActivityTest {
    /**
     * The expected commands as commands renders them, compared in order by string equality.
     */
    private static final String RETURN = "407E35", ENTER = "407E36", MODE_0 = "4600";

    @Before
    public void setUp() {
        homeReady();
    }

    @After
    public void tearDown() {
        disconnect();
    }

    private static String button(BeamSettingActivity act) {
        return ((TextView) act.findViewById(R.id.text_bs_exe_btn)).getText().toString();
    }

    @Test
    public void theWizardStartsTheMeasurementAndClosesWhenTheSoundBarMovesOn() {
        // The bar is installed before connect, so the app links to it.
        SoundBar bar = SoundBarHost.install();
        connect();
        // the sound bar shows its setup menu, and the app knows
        synchronized (bar) {
            // Written under the bar's lock, the lock the test uses for each change to the bar's
            // state.
            bar.dispFlags = 1;
        }
        // Requests the value and waits for it, so the screen opens with the setup menu already
        // known to the app.
        app().getDeviceControl().requestParamSend(KeyId.KEY_ID_DISP_STATE_SETUP);
        until(() -> ParameterManager.getValue(KeyId.KEY_ID_DISP_STATE_SETUP) == 1);

        BeamSettingActivity act = open(BeamSettingActivity.class).get();
        assertEquals("Next", button(act));
        int from = bar.received.size();
        tap(act.findViewById(R.id.layout_bs_exe_btn));
        until(() -> ParameterManager.getValue(KeyId.KEY_ID_INTELLIBEAM_STATE) == 1);
        // The first tap sends two RETURNs and then MODE_0, and waits for the state to become 1
        // before the text checks.
        assertEquals(List.of(RETURN, RETURN, MODE_0), commands(bar, from));
        assertEquals("Start", button(act));
        assertEquals(View.VISIBLE, act.findViewById(R.id.textview_bs_exp2).getVisibility());

        // the measurement is no longer ready (RETURN on the sound bar's remote), and the app hears of it
        synchronized (bar) {
            bar.intelliBeamState = 0;
        }
        app().getDeviceControl().requestParamSend(KeyId.KEY_ID_INTELLIBEAM_STATE);
        // The state is back to 0 before the second tap, so Start has to run the same sequence
        // again.
        until(() -> ParameterManager.getValue(KeyId.KEY_ID_INTELLIBEAM_STATE) == 0);

        int started = bar.received.size();
        tap(act.findViewById(R.id.layout_bs_exe_btn));
        until(act::isFinishing);
        until(() -> commands(bar, started).size() == 4);
        // The second tap repeats the three commands, adds ENTER and closes the screen, leaving the
        // bar's state at 2.
        assertEquals(List.of(RETURN, RETURN, MODE_0, ENTER), commands(bar, started));
        assertEquals(2, bar.intelliBeamState);
    }

    @Test
    public void backLeavesTheSoundBarsMenuWithUpToFourReturns() {
        SoundBar bar = SoundBarHost.install();
        connect();
        BeamSettingActivity act = open(BeamSettingActivity.class).get();
        int from = bar.received.size();
        // Two Back presses give four RETURNs in all, and the screen finishes.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        until(act::isFinishing);
        until(() -> commands(bar, from).size() == 4);
        assertEquals(List.of(RETURN, RETURN, RETURN, RETURN), commands(bar, from));
    }

    @Test
    public void withoutASoundBarTheWizardRunsToItsEndInDemo() {
        // No bar is installed and no connect is made, so each tap completes at once with no
        // waiting: the first shows Start, and the second sets the state to 2 and finishes the
        // screen.
        BeamSettingActivity act = open(BeamSettingActivity.class).get();
        tap(act.findViewById(R.id.layout_bs_exe_btn));
        assertEquals("Start", button(act));
        assertFalse(act.isFinishing());

        tap(act.findViewById(R.id.layout_bs_exe_btn));
        assertEquals(2, ParameterManager.getValue(KeyId.KEY_ID_INTELLIBEAM_STATE));
        assertTrue(act.isFinishing());
    }
}
