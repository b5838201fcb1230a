package com.dalratix.av.htcontroller.activity;

import static com.dalratix.av.htcontroller.activity.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.ParameterManager;
import com.dalratix.av.htcontroller.utils.ConnectionPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDownLink() {
        tearDown();
    }

    @Test
    public void withTheSoundBarHomeShowsItsState() {
        MainActivity home = startConnectedHome().get();
        View window = home.getWindow().getDecorView();
        System.out.println("DBG title=" + text(window, R.id.txt_main_title));
        for (int kind = 0; kind < 10; kind++) {
            if (menuOfKind(home, kind) != null) System.out.println("DBG " + kind + " " + text(menuOfKind(home, kind), R.id.txt_menu_label) + " = " + text(menuOfKind(home, kind), R.id.txt_menu_info));
        }
        System.out.println("DBG vol=" + text(window, R.id.txt_volume) + " power=" + home.findViewById(R.id.btn_standby).isSelected());
    }

    @Test
    public void firstRunAsksConsentThenHomeShowsTheDemo() {
        ActivityController<MainActivity> controller = startHome(true);
        MainActivity home = controller.get();
        assertEquals("Demo", text(home.getWindow().getDecorView(), R.id.txt_main_title));
        assertEquals("Input", text(menuOfKind(home, 0), R.id.txt_menu_label));
        assertEquals("HDMI 1", text(menuOfKind(home, 0), R.id.txt_menu_info));
        // without a sound bar: the connect dialog offers the demo, then the demo notice shows once
        assertEquals(home.getString(R.string.text_sync_with_soundbar), shadowOf(press(DialogInterface.BUTTON_NEGATIVE)).getMessage());
        AlertDialog notice = press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(home.getString(R.string.str_menu_notice_model), shadowOf(notice).getMessage());
        assertFalse(notice.isShowing());
        controller.pause().resume();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(IntelliBeamDialog.isDialogShowing(home.getSupportFragmentManager()));
        // the choice is stored: a new start does not ask again
        MainActivity again = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(again).getNextStartedActivityForResult();
        assertTrue(started == null || started.requestCode != 16);
    }

    @Test
    public void optionMenuRowsFollowTheConnectionStateAndDisconnectForgetsTheDevice() {
        MainActivity home = startHome(true).get();
        chooseDemo();
        ConnectionPrefs.saveConnectedAddress(home, "00:11:22:33:44:55");
        ConnectionPrefs.saveConnectedModel(home, 5);
        home.findViewById(R.id.btn_opt_menu).performClick();
        idle(0);
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView rows = (ListView) menu.findViewById(R.id.listview_opt_menu);
        assertTrue(rows.getAdapter().isEnabled(0));
        assertTrue(rows.getAdapter().isEnabled(1));
        rows.performItemClick(null, 1, 1);
        idle(0);
        assertFalse(menu.isShowing());
        assertNull(ConnectionPrefs.getConnectedAddress(home));
        assertEquals(-1, ConnectionPrefs.getConnectedModel(home));
        // with no saved device only Connect can be chosen
        home.findViewById(R.id.btn_opt_menu).performClick();
        idle(0);
        rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_opt_menu);
        assertTrue(rows.getAdapter().isEnabled(0));
        assertFalse(rows.getAdapter().isEnabled(1));
    }

    @Test
    public void menuButtonsOpenTheirScreensAndReturningRepaints() {
        MainActivity home = startHome(true).get();
        chooseDemo();
        clickMenu(home, 3);
        assertEquals(PositionActivity.class.getName(), nextStarted(home, 5));
        clickMenu(home, 6);
        assertEquals(ListeningModeActivity.class.getName(), nextStarted(home, 13));
        ParameterManager.setValue(KeyId.KEY_ID_SOUND_MODE, 1);
        shadowOf(home).receiveResult(new Intent(home, ListeningModeActivity.class), -1, null);
        assertEquals(home.getString(R.string.str_listeningmode_stereo), text(menuOfKind(home, 6), R.id.txt_menu_info));
        clickMenu(home, 5);
        assertEquals(BeamSettingActivity.class.getName(), nextStarted(home, 11));
        // IntelliBeam setup opens only in beam states 0 and 1
        ParameterManager.setValue(KeyId.KEY_ID_INTELLIBEAM_STATE, 2);
        clickMenu(home, 5);
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    private static String nextStarted(MainActivity home, int requestCode) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(requestCode, started.requestCode);
        return started.intent.getComponent().getClassName();
    }
}
