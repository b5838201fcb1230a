/*
 * Tests of the listening mode screen. ScreenHost.prepare picks a model number,
 * ScreenTestSupport.report feeds in parameter values, and the screen opens focused. menus()
 * renders the six menu slots into one string, such as "Stereo|Target|5 Beam*|...|", so one
 * assertion covers a whole screen state. The first two tests check the commands collected in
 * ScreenHost.sent. The third connects to a bar installed with SoundBarHost and waits for its
 * soundMode to change, so tearDown drops that link.
 */
package com.dalratix.av.htcontroller.activity;

import static com.dalratix.av.htcontroller.activity.ScreenHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.soundbar.SoundBar;
import com.dalratix.av.htcontroller.soundbar.SoundBarHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListeningModeActivityTest {
    /**
     * Listed in on-screen order; menus() writes one entry per slot in this same order.
     */
    private static final int[] MENUS = {R.id.listening_menu00, R.id.listening_menu01, R.id.listening_menu02,
            R.id.listening_menu03, R.id.listening_menu04, R.id.listening_menu05};

    /** Per menu: its name, "*" appended when it is marked as the current mode; "-" when hidden. */
    private static String menus(Activity screen) {
        StringBuilder out = new StringBuilder();
        for (int id : MENUS) {
            View menu = screen.findViewById(id);
            // A grouped slot is recognised by its group2 layout being visible; its name is then
            // read from the group name text instead of the single-mode name.
            boolean group = menu.findViewById(R.id.lay_listening_group2).getVisibility() == View.VISIBLE;
            String name = ((TextView) menu.findViewById(group ? R.id.txt_listening_grp2_grpname : R.id.txt_listening_grp0_name)).getText().toString();
            // The current mode counts as marked only when the button is selected and either the
            // check mark or the target icon is visible.
            boolean marked = menu.findViewById(R.id.img_listening_btn).isSelected()
                    && (menu.findViewById(R.id.img_listening_checkon).getVisibility() == View.VISIBLE
                    || menu.findViewById(R.id.img_listening_target_icon).getVisibility() == View.VISIBLE);
            // A hidden slot gives "-". Every entry ends with "|", so six slots always give six
            // bars, the last one trailing.
            out.append(menu.getVisibility() != View.VISIBLE ? "-" : name + (marked ? "*" : "")).append('|');
        }
        return out.toString();
    }

    private static void select(Activity screen, int menu) {
        // The click goes to the slot's button, which carries the listener, not to the slot layout.
        screen.findViewById(menu).findViewById(R.id.img_listening_btn).performClick();
    }

    @Test
    public void showsTheModelsModesWithTheCurrentOneMarked() {
        ScreenHost.prepare(1);
        // With model 1 and sound mode 3, the third slot, "5 Beam", is the one marked.
        ScreenTestSupport.report(KeyId.KEY_ID_SOUND_MODE, 3);
        ListeningModeActivity screen = ScreenTestSupport.openFocused(ListeningModeActivity.class).get();
        assertEquals("Stereo|Target|5 Beam*|Stereo + 3 Beam|3 Beam|My Surround|", menus(screen));
        // Reporting sound output 1 redraws the open screen without reopening it: two entries
        // remain, "Surround" is marked, and the other four slots are hidden.
        ScreenTestSupport.report(KeyId.KEY_ID_SOUND_OUTPUT, 1);
        assertEquals("Stereo|Surround*|-|-|-|-|", menus(screen));

        // Model 12 shows the same names, but slot 00 is grouped: its second frame is visible and
        // its second name reads "Stereo Beam".
        ScreenHost.prepare(12);
        ScreenTestSupport.report(KeyId.KEY_ID_SOUND_MODE, 1);
        screen = ScreenTestSupport.openFocused(ListeningModeActivity.class).get();
        assertEquals("Stereo*|Target|5 Beam|Stereo + 3 Beam|3 Beam|My Surround|", menus(screen));
        View group = screen.findViewById(R.id.listening_menu00);
        assertEquals(View.VISIBLE, group.findViewById(R.id.img_listening_grp2_frame1).getVisibility());
        assertEquals("Stereo Beam", ((TextView) group.findViewById(R.id.txt_listening_grp2_name2)).getText().toString());
    }

    @Test
    public void selectingAModeSendsItAndTheGroupedMenuAlternatesItsModes() {
        ScreenHost.prepare(12);
        ScreenTestSupport.report(KeyId.KEY_ID_SOUND_MODE, 3);
        ListeningModeActivity screen = ScreenTestSupport.openFocused(ListeningModeActivity.class).get();
        // Five presses in all, with reports in between, produce exactly the four sends checked
        // below, in that order.
        select(screen, R.id.listening_menu03);
        ScreenTestSupport.report(KeyId.KEY_ID_SOUND_MODE, 4);
        select(screen, R.id.listening_menu03);
        select(screen, R.id.listening_menu00);
        ScreenTestSupport.report(KeyId.KEY_ID_SOUND_MODE, 1);
        select(screen, R.id.listening_menu00);
        ScreenTestSupport.report(KeyId.KEY_ID_SOUND_MODE, 9);
        select(screen, R.id.listening_menu00);
        assertEquals(List.of("KEY_ID_SOUND_MODE=4", "KEY_ID_SOUND_MODE=10", "KEY_ID_SOUND_MODE=9", "KEY_ID_SOUND_MODE=1"), sent);
        // After the last press, "Stereo" is the slot marked.
        assertEquals("Stereo*|Target|5 Beam|Stereo + 3 Beam|3 Beam|My Surround|", menus(screen));
    }

    @Test
    public void selectingAModeReachesTheSoundBarAndTappingTargetAgainOpensTheTargetScreen() {
        ScreenHost.prepare(1);
        SoundBar bar = SoundBarHost.install();
        // The bar starts in mode 3, so "5 Beam" is marked before anything is pressed.
        bar.soundMode = 3;
        ScreenTestSupport.connect();
        ListeningModeActivity screen = ScreenTestSupport.openFocused(ListeningModeActivity.class).get();
        assertEquals("Stereo|Target|5 Beam*|Stereo + 3 Beam|3 Beam|My Surround|", menus(screen));
        // The marks follow the bar's reply: slot 04 moves the bar to mode 5 and marks "3 Beam",
        // and slot 01 moves it to mode 2 and marks "Target".
        select(screen, R.id.listening_menu04);
        SoundBarHost.waitFor(() -> bar.soundMode == 5);
        assertEquals("Stereo|Target|5 Beam|Stereo + 3 Beam|3 Beam*|My Surround|", menus(screen));
        select(screen, R.id.listening_menu01);
        SoundBarHost.waitFor(() -> bar.soundMode == 2);
        assertEquals("Stereo|Target*|5 Beam|Stereo + 3 Beam|3 Beam|My Surround|", menus(screen));

        // Pressing "Target" while it is already current opens TargetActivity with request code 10
        // instead of sending a mode.
        select(screen, R.id.listening_menu01);
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(TargetActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(10, opened.requestCode);
        // A RESULT_OK from that screen with RET_COM_GO_HOME set to true finishes this screen as
        // well.
        shadowOf(screen).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("RET_COM_GO_HOME", true));
        assertTrue(screen.isFinishing());
    }

    @After
    public void tearDown() {
        ScreenTestSupport.disconnect();
    }
}
