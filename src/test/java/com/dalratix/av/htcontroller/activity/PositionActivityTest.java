/*
 * Tests the listener-position screen: preset or custom room, drag and screen-reader editing, the
 * test tone, and the volume controls. Some tests install a SoundBar, connect, and check the
 * packets it got through ScreenHost.received by command byte, written as hex strings. Others only
 * report values with ScreenTestSupport.report and check ScreenHost.sent, whose entries read
 * "KEY=value". Room values are stored in hundredths and shown with one decimal, so 600 shows as
 * "6.0".
 */
package com.dalratix.av.htcontroller.activity;

import static com.dalratix.av.htcontroller.activity.ScreenHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.DeviceStatusKeys;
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
public class PositionActivityTest {
    @Before
    public void setUp() {
        ScreenHost.prepare(1);
    }

    @After
    public void tearDown() {
        ScreenTestSupport.disconnect();
    }

    private static String shown(PositionActivity screen, int info) {
        // Each info block holds its own txt_pos_value child, so the block id chooses which value
        // is read.
        return ((TextView) screen.findViewById(info).findViewById(R.id.txt_pos_value)).getText().toString();
    }

    private static List<Integer> room() {
        // Order is width, length, offset, setup id, which matches the expected lists such as 500,
        // 450, 250, 0.
        return List.of(ParameterManager.getValue(KeyId.KEY_ID_SETUP_WIDTH), ParameterManager.getValue(KeyId.KEY_ID_SETUP_LENGTH),
                ParameterManager.getValue(KeyId.KEY_ID_SETUP_OFFSET), ParameterManager.getValue(KeyId.KEY_ID_SETUP_ID));
    }

    @Test
    public void presetOrCustomRoomFollowsTheSoundBarsSetup() {
        SoundBar bar = SoundBarHost.install();
        bar.setupId = 1;
        ScreenTestSupport.connect();
        PositionActivity screen = ScreenTestSupport.openFocused(PositionActivity.class).get();
        assertEquals(View.VISIBLE, screen.presetView.getVisibility());
        assertEquals("Preset Left", ((TextView) screen.findViewById(R.id.txt_pos_preset)).getText().toString());

        // The bar is changed while holding its monitor, so any code that locks the bar sees both
        // fields change together.
        synchronized (bar) {
            bar.setupId = 0;
            bar.width = 600;
        }
        // Advances 5.1 s of screen time, then polls for the new setup id, because the change
        // reaches the screen only after the bar has been read again.
        ScreenTestSupport.idle(5100);
        SoundBarHost.waitFor(() -> ParameterManager.getValue(KeyId.KEY_ID_SETUP_ID) == 0);
        assertEquals(View.GONE, screen.presetView.getVisibility());
        assertEquals(View.VISIBLE, screen.customView.getVisibility());
        assertEquals("6.0", shown(screen, R.id.pos_info_wid));
    }

    @Test
    public void enterCustomDragWidthLengthAndOffsetAndTheSoundBarTakesThem() {
        SoundBar bar = SoundBarHost.install();
        ScreenTestSupport.connect();
        PositionActivity screen = ScreenTestSupport.openFocused(PositionActivity.class).get();
        ScreenHost.tap(screen.findViewById(R.id.layPosEnterNormal));
        ScreenTestSupport.idle(1100);
        assertEquals(View.GONE, screen.presetView.getVisibility());
        assertEquals(View.VISIBLE, screen.customView.getVisibility());

        // layPosMain is 260 px square, the room frame 220 px: the listener marker is at the
        // centre, the right tab at the room's right edge, the bottom tab at its bottom edge.
        View main = screen.findViewById(R.id.layPosMain);
        // Each drag gives its start point in layPosMain and then its x and y shift; here the
        // marker moves 14 px right, giving an offset of 2.5.
        ScreenHost.drag(main, 130, 130, 14, 0);
        assertEquals("2.5", shown(screen, R.id.pos_info_pos));
        ScreenHost.drag(main, 203, 130, 14, 0);
        assertEquals("5.0", shown(screen, R.id.pos_info_wid));
        ScreenHost.drag(main, 130, 203, 0, 7);
        assertEquals("4.5", shown(screen, R.id.pos_info_len));
        screen.findViewById(R.id.btnSetupSend).performClick();
        // Worked from the first packet: 01 90 is 400 width, 01 90 is 400 length, 00 C8 is 200
        // offset and 01 2C is 300 distance. Later packets change offset to 250 (00 FA), width to
        // 500 (01 F4) and length to 450 (01 C2). The last two packets are equal.
        SoundBarHost.waitFor(() -> ScreenHost.received(bar, 0x43).size() == 5);
        // type 0 (custom), then width, length, offset and distance, 16 bits each
        assertEquals(List.of("43 00 01 90 01 90 00 C8 01 2C", "43 00 01 90 01 90 00 FA 01 2C",
                "43 00 01 F4 01 90 00 FA 01 2C", "43 00 01 F4 01 C2 00 FA 01 2C",
                "43 00 01 F4 01 C2 00 FA 01 2C"), ScreenHost.received(bar, 0x43));
        assertEquals(List.of(500, 450, 250, 0), room());
        assertEquals(List.of(0, 500, 450, 250), List.of(bar.setupId, bar.width, bar.length, bar.offset));
    }

    @Test
    public void screenReaderStepsChangeAndSendTheRoom() {
        // With TalkBack on, the acc_layout step buttons are shown for changing the room without
        // dragging.
        ScreenHost.setTalkBack(true);
        ScreenTestSupport.report(KeyId.KEY_ID_SETUP_ID, 0);
        PositionActivity screen = ScreenTestSupport.openFocused(PositionActivity.class).get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.acc_layout).getVisibility());
        ScreenHost.tap(screen.findViewById(R.id.acc_layout_wid_plus));
        ScreenHost.tap(screen.findViewById(R.id.acc_layout_pos_minus));
        assertEquals("4.5", shown(screen, R.id.pos_info_wid));
        // The stored width 450 is what the screen shows as "4.5".
        assertEquals(List.of(450, 400, 190, 0), room());
    }

    @Test
    public void testToneStepsThroughTheChannelsUntilStopped() {
        SoundBar bar = SoundBarHost.install();
        bar.setupId = 0;
        ScreenTestSupport.connect();
        PositionActivity screen = ScreenTestSupport.openFocused(PositionActivity.class).get();
        View test = screen.findViewById(R.id.layPosTest);
        ScreenHost.tap(test);
        ScreenTestSupport.idle(150);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_pos_test_indicator_fl).getVisibility());
        // Lets the tone run through its channels for nine seconds before the second tap stops it.
        ScreenTestSupport.idle(9000);
        ScreenHost.tap(test);
        ScreenTestSupport.idle(2000);
        assertEquals(View.GONE, screen.findViewById(R.id.layPosTestImage).getVisibility());
        SoundBarHost.waitFor(() -> ScreenHost.received(bar, 0x44).size() == 30);
        // FL, C, FR, SR, SL, then off, each sent five times
        List<String> tones = ScreenHost.received(bar, 0x44);
        for (int i = 0; i < 30; i++) {
            // "123450".charAt(i / 5) gives '1' for i from 0 to 4, '2' for 5 to 9, and so on up to
            // '0' for 25 to 29; for example i = 12 expects "44 03".
            assertEquals("44 0" + "123450".charAt(i / 5), tones.get(i));
        }
    }

    @Test
    public void testToneUsesTheFrontPairOnDspThirteenAndBackStopsItFirst() {
        ScreenTestSupport.report(KeyId.KEY_ID_SETUP_ID, 0);
        ScreenTestSupport.report(KeyId.KEY_ID_DSP, 13);
        PositionActivity screen = ScreenTestSupport.openFocused(PositionActivity.class).get();
        ScreenHost.tap(screen.findViewById(R.id.layPosTest));
        ScreenTestSupport.idle(4000);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ScreenTestSupport.idle(2000);
        assertFalse(screen.isFinishing());
        // On DSP 13 the tone uses channels 1 and 3 and then sends 0; the first back press stops
        // it, and the screen stays open.
        assertEquals(List.of(1, 3, 0), tones(5));
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void volumePanelStepsRepeatsWhileHeldUpToTheLimitAndMutes() {
        PositionActivity screen = ScreenTestSupport.openFocused(PositionActivity.class).get();
        // The limit is set after the screen opens. One decrease gives 9, and holding plus for 1.5
        // s climbs 10, 11, 12, then stops at the limit of 12 although the hold goes on.
        ParameterManager.setStatus(DeviceStatusKeys.VOLUME_LIMIT, 12);
        ScreenHost.tap(screen.findViewById(R.id.layVolDec));
        View plus = screen.findViewById(R.id.layVolInc);
        ScreenTestSupport.touch(plus, MotionEvent.ACTION_DOWN, 1, 1);
        ScreenTestSupport.idle(1500);
        ScreenTestSupport.touch(plus, MotionEvent.ACTION_UP, 1, 1);
        screen.findViewById(R.id.layVolMute).performClick();
        assertEquals(List.of("KEY_ID_SYS_VOLUME=9", "KEY_ID_SYS_VOLUME=10", "KEY_ID_SYS_VOLUME=11", "KEY_ID_SYS_VOLUME=12",
                "KEY_ID_SYS_MUTE=1"), sent);
        assertEquals("12", ((TextView) screen.findViewById(R.id.txt_volume)).getText().toString());
        assertTrue(screen.findViewById(R.id.layVolMute).isSelected());
    }

    /** The test-tone channels sent, each one sent `repeats` times in a row. */
    private static List<Integer> tones(int repeats) {
        java.util.ArrayList<Integer> channels = new java.util.ArrayList<>();
        int run = 0;
        // Only KEY_ID_SETUP_TESTTONE entries are counted; other sent keys are skipped.
        for (String s : sent) {
            if (!s.startsWith("KEY_ID_SETUP_TESTTONE=")) continue;
            int ch = Integer.parseInt(s.substring(s.indexOf('=') + 1));
            // The Integer from the list is unboxed against the int ch, so the values are compared,
            // not references.
            if (!channels.isEmpty() && channels.get(channels.size() - 1) == ch) {
                run++;
            } else {
                // When a new channel begins, the run before it must hold exactly repeats entries;
                // for example five 1s, then five 3s, then 0.
                assertTrue(channels.isEmpty() || run == repeats);
                channels.add(ch);
                run = 1;
            }
        }
        return channels;
    }
}
