/*
 * Drives the home screen's input, DSP, sound, standby and information panels. Each test starts a
 * connected MainActivity, opens a panel with clickMenu or the standby button, and finds the panel
 * by its fragment tag. The statically imported bar's fields and the panel's views are then polled
 * with until() after each tap or touch. The helpers bar, idle, until, touch, text and menuOfKind
 * come from the static imports of HomeTestSupport and ScreenTestSupport. The link is closed after
 * every test.
 */
package com.dalratix.av.htcontroller.activity;

import static com.dalratix.av.htcontroller.activity.HomeTestSupport.*;
import static com.dalratix.av.htcontroller.activity.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.ParameterManager;
import com.dalratix.av.htcontroller.soundbar.SoundBar;
import com.dalratix.av.htcontroller.soundbar.SoundBarHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The home panels, opened from home as the user does, with the sound bar stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

    @After
    public void tearDownLink() {
        // Runs after each test, so no link made by startConnectedHome outlives its test.
        disconnect();
    }

    private static Fragment panel(MainActivity home, String tag) {
        // Returns null once the fragment has been removed, which is how the back check below
        // detects that the panel closed.
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps cell i (0..7) of an input or DSP panel. */
    private static void tapCell(View panel, String prefix, int i, int buttonId) {
        // Builds the cell id by name: prefix "input_menu" with i = 1 gives "input_menu01". The
        // single "0" pad only gives valid two-digit names for i from 0 to 9.
        int id = panel.getResources().getIdentifier(prefix + "0" + i, "id", panel.getContext().getPackageName());
        ((LinearLayout) panel.findViewById(id)).findViewById(buttonId).performClick();
        idle(0);
    }

    @Test
    public void inputPanelSelectsAnInputAndTheHdmiGroupCycles() {
        MainActivity home = startConnectedHome().get();
        clickMenu(home, 0);
        View panel = panel(home, "TagInputFragment").getView();
        // demo-type list: HDMI group, TV, Bluetooth, Optical, Analog
        tapCell(panel, "input_menu", 1, R.id.img_input_btn);
        // Cell 1, TV in the list above, brings the bar to input 7.
        until(() -> bar.input == 7);
        assertTrue(((LinearLayout) panel.findViewById(R.id.input_menu01)).findViewById(R.id.img_input_btn).isSelected());
        // From TV, the HDMI group cell brings the bar to input 0. Each further tap moves within
        // the group: 1, then 0 again here.
        tapCell(panel, "input_menu", 0, R.id.img_input_btn);
        until(() -> bar.input == 0);
        tapCell(panel, "input_menu", 0, R.id.img_input_btn);
        until(() -> bar.input == 1);
        assertTrue(((LinearLayout) panel.findViewById(R.id.input_menu00)).findViewById(R.id.img_input_btn).isSelected());
        tapCell(panel, "input_menu", 0, R.id.img_input_btn);
        until(() -> bar.input == 0);
        // back closes the panel and home shows the new input
        panel.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        idle(0);
        assertNull(panel(home, "TagInputFragment"));
        // After the panel closes, home's input menu entry shows "HDMI 1" for input 0.
        assertEquals("HDMI 1", text(menuOfKind(home, 0), R.id.txt_menu_info));
    }

    @Test
    public void dspPanelSelectsAProgramAndTheMovieGroupCyclesItsSlots() {
        MainActivity home = startConnectedHome().get();
        clickMenu(home, 1);
        View panel = panel(home, "TagDspFragment").getView();
        // cells: Movie group (Sci-Fi, Adventure, Spectacle), Music group, Sports, ...
        // from another program the group key gives the group's last used program, Sci-Fi at first
        tapCell(panel, "dsp_menu", 0, R.id.img_dsp_btn);
        // Waits for the group cell to show as selected before the program is checked, so the check
        // does not run before the screen has caught up.
        until(() -> ((LinearLayout) panel.findViewById(R.id.dsp_menu00)).findViewById(R.id.img_dsp_btn).isSelected());
        assertEquals(3, bar.program);
        // Further taps on the Movie group step through its programs in the order 3, 5, 4 and back
        // to 3, as the bar reports them.
        tapCell(panel, "dsp_menu", 0, R.id.img_dsp_btn);
        until(() -> bar.program == 5);
        tapCell(panel, "dsp_menu", 0, R.id.img_dsp_btn);
        until(() -> bar.program == 4);
        tapCell(panel, "dsp_menu", 0, R.id.img_dsp_btn);
        until(() -> bar.program == 3);
        // Cell 2, Sports, brings the bar to program 9, and that cell then becomes the selected
        // one.
        tapCell(panel, "dsp_menu", 2, R.id.img_dsp_btn);
        until(() -> bar.program == 9);
        until(() -> ((LinearLayout) panel.findViewById(R.id.dsp_menu02)).findViewById(R.id.img_dsp_btn).isSelected());
    }

    @Test
    public void soundPanelStepsTapAndHoldAndSwitchesAnOption() {
        MainActivity home = startConnectedHome().get();
        clickMenu(home, 2);
        View panel = panel(home, "TagSoundFragment").getView();
        View swUp = panel.findViewById(R.id.btn_sound_sw_inc);
        // A tap is a down followed by an up event; one step makes the subwoofer level 1 and its
        // label "+1".
        touch(swUp, MotionEvent.ACTION_DOWN);
        touch(swUp, MotionEvent.ACTION_UP);
        until(() -> bar.swLevel == 1);
        until(() -> text(panel, R.id.txt_sound_sw_value).equals("+1"));
        // held: one step on the press, then repeats after 500 ms every 200 ms
        View bassDown = panel.findViewById(R.id.btn_sound_bass_dec);
        touch(bassDown, MotionEvent.ACTION_DOWN);
        // Five 200 ms idles hold the key for 1000 ms. The press step plus the repeats due at 500
        // and 700 ms give at least three steps down, hence the check for bass at -3 or lower.
        for (int i = 0; i < 5; i++) {
            idle(200);
            until(() -> true);
        }
        touch(bassDown, MotionEvent.ACTION_UP);
        until(() -> bar.bass <= -3);
        int bass = bar.bass;
        // A further second with no change proves the repeat stopped on release.
        idle(1000);
        assertEquals(bass, bar.bass);
        touch(panel.findViewById(R.id.btn_sound_treble_inc), MotionEvent.ACTION_DOWN);
        touch(panel.findViewById(R.id.btn_sound_treble_inc), MotionEvent.ACTION_UP);
        until(() -> bar.treble == 1);
        panel.findViewById(R.id.lay_sound_clearvoice).performClick();
        // Clear voice is bit 0x04 of soundFlags, and its label reads "On" once the bar has it.
        until(() -> (bar.soundFlags & 0x04) != 0);
        until(() -> text(panel, R.id.txt_sound_clearvoice).equals("On"));
    }

    private static void slideKnobDown(View panel) {
        // Presses the frame at its horizontal centre, half the slider height below the top, then
        // moves and releases one pixel above the frame's bottom edge.
        View frame = panel.findViewById(R.id.layPowSliderFrame);
        float x = frame.getWidth() / 2f;
        float top = panel.getResources().getDimension(R.dimen.dim_pow_slider_height) / 2;
        touch(frame, MotionEvent.ACTION_DOWN, x, top);
        touch(frame, MotionEvent.ACTION_MOVE, x, frame.getHeight() - 1);
        touch(frame, MotionEvent.ACTION_UP, x, frame.getHeight() - 1);
    }

    @Test
    public void standbyPanelTurnsThePowerOffWhenTheKnobIsSlidDown() {
        MainActivity home = startConnectedHome().get();
        home.findViewById(R.id.btn_standby).performClick();
        idle(600);
        slideKnobDown(panel(home, "TagStandbyFragment").getView());
        idle(1000);
        until(() -> bar.power == 0);
        // The standby button loses its selected state once the bar reports power 0.
        until(() -> !home.findViewById(R.id.btn_standby).isSelected());
    }

    @Test
    public void aSlideCutShortByAPauseCanBeDoneAgain() {
        ActivityController<MainActivity> controller = startConnectedHome();
        MainActivity home = controller.get();
        home.findViewById(R.id.btn_standby).performClick();
        idle(600);
        View panel = panel(home, "TagStandbyFragment").getView();
        slideKnobDown(panel);
        // A pause and resume straight after the slide must leave the power at 1. The same panel
        // must then accept a second slide, which does turn the power off.
        controller.pause().resume();
        idle(1000);
        assertEquals(1, bar.power);
        slideKnobDown(panel);
        idle(1000);
        until(() -> bar.power == 0);
    }

    @Test
    public void informationPanelShowsAssignmentsAndBeamValuesAndOpensItsLinks() {
        SoundBar soundBar = SoundBarHost.install();
        // Index 2 of angle is set before the link is made; the information panel shows it in its
        // centre angle field as "60".
        soundBar.angle[2] = 60;
        MainActivity home = startConnectedHome(soundBar).get();
        clickMenu(home, 4);
        View panel = panel(home, "TagSetupFragment").getView();
        until(() -> text(panel, R.id.txt_info_angle_c).equals("60"));
        // The expected level is whatever ParameterManager holds, not a fixed number.
        assertEquals(String.valueOf(ParameterManager.getValue(KeyId.KEY_ID_BEAM_CHLEVEL_FL)), text(panel, R.id.txt_info_level_fl));
        assertEquals(home.getString(R.string.str_input_line_analog), text(panel, R.id.txt_info_aux1));
        panel.findViewById(R.id.btn_info_beam_detail).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The beam detail screen is started with request code 12, and the licence screen below
        // with 17.
        assertEquals(12, started.requestCode);
        assertEquals(BeamDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        // coming back to the information screen keeps it open
        shadowOf(home).receiveResult(started.intent, -1, new Intent().putExtra("RET_COM_GO_ACTIVITY", 6));
        idle(0);
        assertNotNull(panel(home, "TagSetupFragment"));
        panel.findViewById(R.id.btn_info_license).performClick();
        started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LicenseActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(17, started.requestCode);
    }
}
