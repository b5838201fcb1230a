package com.dalratix.av.htcontroller.activity;

import static com.dalratix.av.htcontroller.activity.ScreenHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.ParameterManager;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PositionActivityTest {
    private ApplicationCommon app;

    @Before
    public void setUp() {
        app = ScreenHost.prepare(1);
    }

    private static String shown(PositionActivity screen, int info) {
        return ((TextView) screen.findViewById(info).findViewById(R.id.txt_pos_value)).getText().toString();
    }

    private static List<Integer> room() {
        return List.of(ParameterManager.getValue(KeyId.KEY_ID_SETUP_WIDTH), ParameterManager.getValue(KeyId.KEY_ID_SETUP_LENGTH),
                ParameterManager.getValue(KeyId.KEY_ID_SETUP_OFFSET), ParameterManager.getValue(KeyId.KEY_ID_SETUP_ID));
    }

    @Test
    public void presetOrCustomRoomFollowsTheSetupId() {
        ScreenHost.report(KeyId.KEY_ID_SETUP_ID, 1);
        PositionActivity screen = ScreenHost.start(PositionActivity.class).get();
        assertEquals(View.VISIBLE, screen.presetView.getVisibility());
        assertEquals("Preset Left", ((TextView) screen.findViewById(R.id.txt_pos_preset)).getText().toString());

        ScreenHost.report(KeyId.KEY_ID_SETUP_WIDTH, 600);
        ScreenHost.report(KeyId.KEY_ID_SETUP_ID, 0);
        assertEquals(View.GONE, screen.presetView.getVisibility());
        assertEquals(View.VISIBLE, screen.customView.getVisibility());
        assertEquals("6.0", shown(screen, R.id.pos_info_wid));
    }

    @Test
    public void enterCustomThenDragWidthLengthAndOffsetAndSendThem() {
        PositionActivity screen = ScreenHost.start(PositionActivity.class).get();
        ScreenHost.tap(screen.findViewById(R.id.layPosEnterNormal));
        ScreenHost.idle(1100);
        assertEquals(View.GONE, screen.presetView.getVisibility());
        assertEquals(View.VISIBLE, screen.customView.getVisibility());
        assertEquals(List.of(400, 400, 200, 0), room());

        // layPosMain is 260 px square, the room frame 220 px: the listener marker is at the
        // centre, the right tab at the room's right edge, the bottom tab at its bottom edge.
        View main = screen.findViewById(R.id.layPosMain);
        ScreenHost.drag(main, 130, 130, 22, 0);
        assertEquals("2.8", shown(screen, R.id.pos_info_pos));
        ScreenHost.drag(main, 203, 130, 22, 0);
        assertEquals("5.5", shown(screen, R.id.pos_info_wid));
        ScreenHost.drag(main, 130, 203, 0, 11);
        assertEquals("4.5", shown(screen, R.id.pos_info_len));
        assertEquals(List.of(550, 450, 280, 0), room());

        sent.clear();
        screen.findViewById(R.id.btnSetupSend).performClick();
        assertEquals(List.of("KEY_ID_SETUP_WIDTH=550", "KEY_ID_SETUP_LENGTH=450", "KEY_ID_SETUP_OFFSET=280",
                "KEY_ID_SETUP_DISTANCE=300", "KEY_ID_SETUP_ID=0"), sent);
    }

    @Test
    public void screenReaderStepsChangeAndSendTheRoom() {
        ScreenHost.setTalkBack(true);
        ScreenHost.report(KeyId.KEY_ID_SETUP_ID, 0);
        PositionActivity screen = ScreenHost.start(PositionActivity.class).get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.acc_layout).getVisibility());
        ScreenHost.tap(screen.findViewById(R.id.acc_layout_wid_plus));
        ScreenHost.tap(screen.findViewById(R.id.acc_layout_pos_minus));
        assertEquals("4.5", shown(screen, R.id.pos_info_wid));
        assertEquals(List.of(450, 400, 190, 0), room());
    }

    @Test
    public void testToneStepsThroughTheChannelsUntilStopped() {
        ScreenHost.report(KeyId.KEY_ID_SETUP_ID, 0);
        PositionActivity screen = ScreenHost.start(PositionActivity.class).get();
        View test = screen.findViewById(R.id.layPosTest);
        ScreenHost.tap(test);
        ScreenHost.idle(150);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_pos_test_indicator_fl).getVisibility());
        ScreenHost.idle(9000);
        ScreenHost.tap(test);
        ScreenHost.idle(2000);
        assertEquals(View.GONE, screen.findViewById(R.id.layPosTestImage).getVisibility());
        assertEquals(List.of(1, 2, 3, 4, 5, 0), tones(5));
    }

    @Test
    public void volumePanelStepsRepeatsWhileHeldAndMutes() {
        PositionActivity screen = ScreenHost.start(PositionActivity.class).get();
        ScreenHost.tap(screen.findViewById(R.id.layVolDec));
        ScreenHost.report(KeyId.KEY_ID_SYS_VOLUME, 9);
        View plus = screen.findViewById(R.id.layVolInc);
        ScreenHost.touch(plus, MotionEvent.ACTION_DOWN, 1, 1);
        ScreenHost.idle(550);
        ScreenHost.report(KeyId.KEY_ID_SYS_VOLUME, 10);
        ScreenHost.idle(200);
        ScreenHost.touch(plus, MotionEvent.ACTION_UP, 1, 1);
        ScreenHost.report(KeyId.KEY_ID_SYS_VOLUME, 11);
        screen.findViewById(R.id.layVolMute).performClick();
        ScreenHost.report(KeyId.KEY_ID_SYS_MUTE, 1);
        assertEquals(List.of("KEY_ID_SYS_VOLUME=9", "KEY_ID_SYS_VOLUME=10", "KEY_ID_SYS_VOLUME=11", "KEY_ID_SYS_MUTE=1"), sent);
        assertEquals("11", ((TextView) screen.findViewById(R.id.txt_volume)).getText().toString());
        assertTrue(screen.findViewById(R.id.layVolMute).isSelected());
    }

    /** The test-tone channels sent, each one sent `repeats` times in a row. */
    private static List<Integer> tones(int repeats) {
        java.util.ArrayList<Integer> channels = new java.util.ArrayList<>();
        int run = 0;
        for (String s : sent) {
            if (!s.startsWith("KEY_ID_SETUP_TESTTONE=")) continue;
            int ch = Integer.parseInt(s.substring(s.indexOf('=') + 1));
            if (!channels.isEmpty() && channels.get(channels.size() - 1) == ch) {
                run++;
            } else {
                assertTrue(channels.isEmpty() || run == repeats);
                channels.add(ch);
                run = 1;
            }
        }
        return channels;
    }
}
