/*
 * Drives the beam detail screen under Robolectric, against a simulated sound bar or against
 * parameter values set directly. Each test starts after homeReady and ends with disconnect. The
 * helper fiveBeamSoundBar sets the bar's state before connecting, then waits until the app's
 * parameters hold it. The tests check that the angle and level can be set by drag and by
 * plus/minus and are shown, that the test tone is resent, that the sound mode limits which
 * channels can be chosen, what result the screen leaves with, and that a pause during a drag
 * leaves the buttons working.
 */
package com.dalratix.av.htcontroller.activity;

import static com.dalratix.av.htcontroller.activity.BeamScreens.*;
import static com.dalratix.av.htcontroller.activity.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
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
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BeamDetailActivityTest {

    @Before
    public void setUp() {
        homeReady();
    }

    @After
    public void tearDown() {
        disconnect();
    }

    /** A 5-beam sound bar whose surround left beam points 60 degrees left at level +5, as the setup panel shows it. */
    private static SoundBar fiveBeamSoundBar() {
        // The bar's state is set before connect, so the values are there when the app first reads
        // them; index 3 is the slot read back through the SL keys.
        SoundBar bar = SoundBarHost.install();
        bar.soundMode = 3;
        bar.angle[3] = 30;
        bar.chLevel[3] = 35;
        connect();
        app().getDeviceControl().requestParamSend(KeyId.KEY_ID_BEAM_ANGLE_SL);
        // until runs the app clock in 10 ms steps, at most 2000 times, and throws AssertionError
        // if the angle has not reached 30 by then.
        until(() -> ParameterManager.getValue(KeyId.KEY_ID_BEAM_ANGLE_SL) == 30);
        return bar;
    }

    private static String levelTitle(BeamDetailActivity act) {
        // The title text is returned as is, so assertions must match its padding spaces.
        return ((TextView) slider(act, R.id.beamdetail_silder_chlevel, R.id.textview_sliderbeam_title)).getText().toString();
    }

    @Test
    public void aChannelsAngleAndLevelAreSetByDragAndByPlusMinusAndShown() {
        SoundBar bar = fiveBeamSoundBar();
        BeamDetailActivity act = openFocused(BeamDetailActivity.class).get();
        tap(act.findViewById(R.id.layout_bd_sel_sl));
        // The assertions tie a raw angle of 30 to "Left 60°" and a raw level of 35 to a shown
        // level of 5.
        assertEquals("Left 60°", shownAngle(act));
        assertEquals("    Level   5", levelTitle(act));

        // drag to the right end of the angle track: 180, straight right
        View track = slider(act, R.id.beamdetail_silder_angle, R.id.layout_sliderbeam_slider);
        // The last pixel column of the track; DOWN and UP at the same point make a tap at the
        // right end.
        touch(track, MotionEvent.ACTION_DOWN, track.getWidth() - 1, track.getHeight() / 2f);
        touch(track, MotionEvent.ACTION_UP, track.getWidth() - 1, track.getHeight() / 2f);
        // Waits on the bar's own array, that is on what the sound bar received, not on the app's
        // parameter.
        until(() -> bar.angle[3] == 180);
        assertEquals("Right 90°", shownAngle(act));

        // tap + on the level, then hold -: two steps down, none more on release
        tap(slider(act, R.id.beamdetail_silder_chlevel, R.id.layout_sliderbeam_inc));
        // One tap on + moves the level from 35 to 36.
        until(() -> bar.chLevel[3] == 36);
        View minus = slider(act, R.id.beamdetail_silder_chlevel, R.id.layout_sliderbeam_dec);
        touch(minus, MotionEvent.ACTION_DOWN, minus.getWidth() / 2f, minus.getHeight() / 2f);
        // Holds - for 700 ms of app clock, 70 steps of 10 ms, before the release.
        runFor(700);
        touch(minus, MotionEvent.ACTION_UP, minus.getWidth() / 2f, minus.getHeight() / 2f);
        until(() -> commands(bar, 0).contains("48000322"));
        // The extra second after the last awaited command would let any late repeat arrive before
        // the exact-list check.
        idle(1000);
        // 36 less two steps is 34, shown as level 4.
        assertEquals(34, ParameterManager.getValue(KeyId.KEY_ID_BEAM_CHLEVEL_SL));
        assertEquals("    Level   4", levelTitle(act));
        assertEquals(List.of("480103B4", "48000324", "48000323", "48000322"),
                commands(bar, 0).stream().filter(c -> c.startsWith("48")).collect(Collectors.toList()));
    }

    @Test
    public void theTestToneSoundsOnTheChosenChannelUntilSwitchedOff() {
        SoundBar bar = fiveBeamSoundBar();
        BeamDetailActivity act = openFocused(BeamDetailActivity.class).get();
        tap(act.findViewById(R.id.layout_bd_sel_sl));
        View tone = act.findViewById(R.id.layout_bd_testtone);
        // Only commands received after this point are compared; commands also leaves out info
        // requests.
        int from = bar.received.size();
        tap(tone);
        until(() -> bar.testToneChannel == 5);
        assertTrue(act.findViewById(R.id.imageview_bd_testtone).isSelected());
        // kept sounding: sent again every 5 s
        idle(5000);
        until(() -> commands(bar, from).size() == 2);
        tap(tone);
        until(() -> commands(bar, from).size() == 3);
        assertEquals(List.of("4405", "4405", "4400"), commands(bar, from));
        assertFalse(act.findViewById(R.id.imageview_bd_testtone).isSelected());
    }

    @Test
    public void theSoundModeDecidesWhichChannelsCanBeChosen() {
        // The sound mode is set directly and no bar is installed, so the angle arrives through
        // report alone.
        BeamDetailActivity act = openDetail(3).get();
        report(KeyId.KEY_ID_BEAM_ANGLE_SL, 30);
        tap(act.findViewById(R.id.layout_bd_sel_sl));
        assertEquals(3, act.selectedChannel);
        assertEquals("Left 60°", shownAngle(act));

        // three beams: no surround channels; a mode change goes back to the centre
        report(KeyId.KEY_ID_SOUND_MODE, 5);
        // After mode 5 the selection falls to channel 2, and a tap on SL cannot move it.
        assertEquals(2, act.selectedChannel);
        tap(act.findViewById(R.id.layout_bd_sel_sl));
        assertEquals(2, act.selectedChannel);

        // stereo + three beams: the surround selectors stand for the front channels
        report(KeyId.KEY_ID_SOUND_MODE, 4);
        tap(act.findViewById(R.id.layout_bd_sel_sl));
        // In mode 4 a tap on SL selects channel 0, and FR also gives 0.
        assertEquals(0, act.selectedChannel);
        tap(act.findViewById(R.id.layout_bd_sel_fr));
        assertEquals(0, act.selectedChannel);
        assertFalse(act.isFinishing());
    }

    @Test
    public void leavesWithTheResultTheHomeScreenExpects() {
        BeamDetailActivity act = openDetail(3).get();
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // goActivity gives -1 unless the screen is finishing with RESULT_OK, so each check also
        // proves the screen closed.
        assertEquals(6, goActivity(act));

        act = openDetail(3).get();
        report(KeyId.KEY_ID_INTELLIBEAM_STATE, 2);
        // An IntelliBeam state of 2 sends the result 1, not the 6 of the other exits.
        assertEquals(1, goActivity(act));

        act = openDetail(3).get();
        report(KeyId.KEY_ID_SOUND_OUTPUT, 1);
        assertEquals(6, goActivity(act));

        act = openDetail(3).get();
        report(KeyId.KEY_ID_SOUND_MODE, 0);
        assertEquals(6, goActivity(act));

        assertEquals(6, goActivity(openDetail(6).get()));
    }

    @Test
    public void aPauseWhileADragIsBeingSentLeavesThePlusMinusButtonsWorking() {
        // The controller is kept so the test can pause and resume the same activity.
        ActivityController<BeamDetailActivity> controller = openDetail(3);
        BeamDetailActivity act = controller.get();
        View track = slider(act, R.id.beamdetail_silder_angle, R.id.layout_sliderbeam_slider);
        touch(track, MotionEvent.ACTION_DOWN, track.getWidth() / 2f, track.getHeight() / 2f);
        touch(track, MotionEvent.ACTION_UP, track.getWidth() / 2f, track.getHeight() / 2f);
        // Pauses and resumes right after the drag, while its send may still be under way.
        controller.pause().resume();
        idle(1000);

        tap(slider(act, R.id.beamdetail_silder_angle, R.id.layout_sliderbeam_inc));
        // 91 requires the tap to take effect after the pause, one step above the value left by the
        // mid-track drag.
        assertEquals(91, ParameterManager.getValue(KeyId.KEY_ID_BEAM_ANGLE_C));
    }
}
