/*
 * Tests of the home screen, MainActivity, started through HomeTestSupport, which also runs the
 * first-run consent screen. With a bar installed by SoundBarHost, startConnectedHome waits for the
 * sync. Without one, home shows the demo, and the connect and demo dialogs are answered with press
 * or chooseDemo. The tests cover menu texts found by kind, volume and mute touches, the
 * IntelliBeam measurement across BeamSettingActivity and dialogs, the option menu with the address
 * and model saved in ConnectionPrefs, and analytics hits read from the "Analytics" log tag. The
 * bar answers on the link's own threads, so assertions wait with until instead of checking once.
 */
package com.dalratix.av.htcontroller.activity;

import static com.dalratix.av.htcontroller.activity.HomeTestSupport.*;
import static com.dalratix.av.htcontroller.activity.ScreenTestSupport.*;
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
import android.bluetooth.BluetoothAdapter;
import android.view.MotionEvent;
import android.widget.ListView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.ParameterManager;
import com.dalratix.av.htcontroller.device.DeviceControl;
import com.dalratix.av.htcontroller.soundbar.SoundBar;
import com.dalratix.av.htcontroller.soundbar.SoundBarHost;
import com.dalratix.av.htcontroller.utils.ConnectionPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDownLink() {
        // DeviceControl is reached only through static calls, so a link left open would carry into
        // the next test.
        disconnect();
    }

    @Test
    public void withTheSoundBarHomeShowsItsStateAndTracksAfterConsent() {
        // The title, the four menu infos (kinds 0, 1, 6 and 3), the volume and the standby button
        // all come from what the bar reported during the sync.
        MainActivity home = startConnectedHome().get();
        View window = home.getWindow().getDecorView();
        assertEquals("SB-101 Controller", text(window, R.id.txt_main_title));
        assertEquals("Bluetooth", text(menuOfKind(home, 0), R.id.txt_menu_info));
        assertEquals("TV Program", text(menuOfKind(home, 1), R.id.txt_menu_info));
        assertEquals("Surround", text(menuOfKind(home, 6), R.id.txt_menu_info));
        assertEquals("Preset Center", text(menuOfKind(home, 3), R.id.txt_menu_info));
        // The volume label is trimmed before comparing, so padding around the number does not
        // matter.
        assertEquals("12", text(window, R.id.txt_volume).trim());
        assertTrue(home.findViewById(R.id.btn_standby).isSelected());
        // consent given: opening a panel is tracked (the analytics stand-in logs the hit)
        clickMenu(home, 2);
        // Consent was given in startConnectedHome, so opening the kind 2 panel leaves a hit
        // containing "Sound".
        assertTrue(analytics().contains("Sound"));
    }

    @Test
    public void decliningConsentStoresTheOptOutAndNothingIsTracked() {
        SoundBarHost.install();
        // This is the same connected start as startConnectedHome, except that consent is declined.
        MainActivity home = startHome(false).get();
        SoundBarHost.waitForSync();
        idle(600);
        clickMenu(home, 2);
        // The opt-out is stored as tracking state 1, and opening the panel logs no Analytics hit.
        assertEquals(1, ConnectionPrefs.getTrackingState(home));
        assertEquals("", analytics());
    }

    @Test
    public void volumePanelStepsHoldsAndMutesWithTheSoundBarsAnswer() {
        MainActivity home = startConnectedHome().get();
        View inc = home.findViewById(R.id.layVolInc);
        // A quick press and release raises the bar's volume by one step, from 12 to 13. The label
        // changes only after the bar answers, so the two conditions are awaited one after the
        // other.
        touch(inc, MotionEvent.ACTION_DOWN);
        touch(inc, MotionEvent.ACTION_UP);
        until(() -> bar.volume == 13);
        until(() -> text(home.getWindow().getDecorView(), R.id.txt_volume).trim().equals("13"));
        // held: repeats after 500 ms, every 200 ms
        touch(home.findViewById(R.id.layVolDec), MotionEvent.ACTION_DOWN);
        // Six idles of 200 ms cover 1200 ms of holding. The until call after each one lets the
        // link's threads deliver the repeated commands before time moves on again.
        for (int i = 0; i < 6; i++) {
            idle(200);
            until(() -> true);
        }
        touch(home.findViewById(R.id.layVolDec), MotionEvent.ACTION_UP);
        // The hold starts at 13, so a value below 12 means the hold sent at least two steps, not
        // one.
        until(() -> bar.volume < 12);
        // The bar's mute flag changes first, then the button's selected state follows the bar's
        // answer.
        home.findViewById(R.id.layVolMute).performClick();
        until(() -> bar.mute == 1);
        until(() -> home.findViewById(R.id.img_vol_mute_button).isSelected());
    }

    @Test
    public void theMeasurementStartedFromHomeEndsByItselfAndItsDialogsDriveIt() {
        ActivityController<MainActivity> controller = startConnectedHome();
        MainActivity home = controller.get();
        // Kind 5 starts the setup wizard for a result. Home is paused and stopped the way
        // navigation would leave it, and the wizard is built from the recorded intent.
        clickMenu(home, 5);
        Intent wizard = shadowOf(home).getNextStartedActivityForResult().intent;
        controller.pause().stop();
        BeamSettingActivity setup = org.robolectric.Robolectric.buildActivity(BeamSettingActivity.class, wizard).setup().get();
        // Next makes the measurement ready, Start starts it, and the wizard closes
        View exe = setup.findViewById(R.id.layout_bs_exe_btn);
        BeamScreens.tap(exe);
        // The wizard's own intelliBeamState is polled: 1 after the first tap, then the second tap
        // closes the wizard.
        until(() -> setup.intelliBeamState == 1);
        BeamScreens.tap(exe);
        until(setup::isFinishing);
        // Handing the wizard's result back and resuming home moves it to state 2, shown with the
        // dialog titled str_ibdlg_title_exe.
        shadowOf(home).receiveResult(wizard, shadowOf(setup).getResultCode(), null);
        controller.restart().resume();
        until(() -> home.intelliBeamState == 2);
        assertEquals(home.getString(R.string.str_ibdlg_title_exe), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        // the sound bar ends the measurement by itself and reports it
        until(() -> home.intelliBeamState == 3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.str_ibdlg_title_end_comp1), shadowOf(dialog).getTitle());
        // "Set up" goes on (command 8), the next state's dialog follows; "Cancel" leaves (command 7)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> bar.intelliBeamState == 4);
        until(() -> home.intelliBeamState == 4);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.str_ibdlg_title_end_comp2), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until(() -> bar.intelliBeamState == 0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aSoundBarOfAnotherNameGetsTheCaution() {
        SoundBar soundBar = SoundBarHost.install();
        // The bonded device's name is changed before home starts, so the caution dialog's message
        // is formatted with "XR-7".
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SoundBar.ADDRESS)).setName("XR-7");
        MainActivity home = startConnectedHome(soundBar).get();
        AlertDialog caution = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.str_connect_caution, "XR-7"), shadowOf(caution).getMessage().toString());
        caution.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(caution.isShowing());
    }

    private static String analytics() {
        // Joins the messages of every log entry under the "Analytics" tag, so one contains or
        // equals check covers all hits together.
        StringBuilder hits = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            hits.append(item.msg);
        }
        return hits.toString();
    }

    @Test
    public void firstRunAsksConsentThenHomeShowsTheDemo() {
        // No bar is installed, so home shows the "Demo" title, and the input menu shows "HDMI 1".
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
        // Pausing and resuming raises the connect dialog again, and no IntelliBeam dialog opens
        // with it.
        controller.pause().resume();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(IntelliBeamDialog.isDialogShowing(home.getSupportFragmentManager()));
        // the choice is stored: a new start does not ask again
        MainActivity again = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(again).getNextStartedActivityForResult();
        assertTrue(started == null || started.requestCode != 16);
    }

    @Test
    public void aSavedSoundBarNoLongerPairedGetsOneConnectDialog() {
        // A saved address is set that the enabled adapter does not hold as bonded.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ConnectionPrefs.saveConnectedAddress(org.robolectric.RuntimeEnvironment.getApplication(), "00:11:22:33:44:55");
        startHome(true);
        chooseDemo();
        // chooseDemo answers one connect dialog and one notice. If any shown dialog were still
        // open, a second connect dialog would have been raised.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void optionMenuRowsFollowTheConnectionStateAndDisconnectForgetsTheDevice() {
        MainActivity home = startHome(true).get();
        chooseDemo();
        // A saved address and model make both option rows selectable even without a link.
        ConnectionPrefs.saveConnectedAddress(home, "00:11:22:33:44:55");
        ConnectionPrefs.saveConnectedModel(home, 5);
        home.findViewById(R.id.btn_opt_menu).performClick();
        idle(0);
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView rows = (ListView) menu.findViewById(R.id.listview_opt_menu);
        assertTrue(rows.getAdapter().isEnabled(0));
        assertTrue(rows.getAdapter().isEnabled(1));
        // Row 1 closes the menu, removes the saved address, and sets the saved model to -1.
        rows.performItemClick(null, 1, 1);
        idle(0);
        assertFalse(menu.isShowing());
        assertNull(ConnectionPrefs.getConnectedAddress(home));
        assertEquals(-1, ConnectionPrefs.getConnectedModel(home));
        // with no saved device only Connect can be chosen
        home.findViewById(R.id.btn_opt_menu).performClick();
        idle(0);
        rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_opt_menu);
        // With nothing saved, only row 0 stays enabled.
        assertTrue(rows.getAdapter().isEnabled(0));
        assertFalse(rows.getAdapter().isEnabled(1));
    }

    @Test
    public void connectedTheOptionMenuOffersDisconnectWhichDropsTheLinkAndConnectBringsItBack() {
        MainActivity home = startConnectedHome().get();
        home.findViewById(R.id.btn_opt_menu).performClick();
        idle(0);
        ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_opt_menu);
        // While linked, row 0 is disabled and row 1 is enabled.
        assertFalse(rows.getAdapter().isEnabled(0));
        assertTrue(rows.getAdapter().isEnabled(1));
        // Row 1 drops the link and clears the saved address; the demo notice then shows because
        // nothing is connected.
        rows.performItemClick(null, 1, 1);
        idle(0);
        assertFalse(DeviceControl.isBluetoothConnected());
        assertNull(ConnectionPrefs.getConnectedAddress(home));
        // now without a link: the demo notice comes first
        assertEquals(home.getString(R.string.str_menu_notice_model), shadowOf(press(DialogInterface.BUTTON_POSITIVE)).getMessage());
        home.findViewById(R.id.btn_opt_menu).performClick();
        idle(0);
        rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_opt_menu);
        assertTrue(rows.getAdapter().isEnabled(0));
        // Row 0 reconnects. The test waits for status flags 53 and then finds the bar's address
        // saved again.
        rows.performItemClick(null, 0, 0);
        until(() -> DeviceControl.getStatusFlags() == 53);
        assertEquals(SoundBar.ADDRESS, ConnectionPrefs.getConnectedAddress(home));
    }

    @Test
    public void menuButtonsOpenTheirScreensAndReturningRepaints() {
        MainActivity home = startHome(true).get();
        chooseDemo();
        // Each menu kind opens its own screen with a fixed request code: kind 3 opens
        // PositionActivity with 5, kind 6 opens ListeningModeActivity with 13, and kind 5 opens
        // BeamSettingActivity with 11.
        clickMenu(home, 3);
        assertEquals(PositionActivity.class.getName(), nextStarted(home, 5));
        clickMenu(home, 6);
        assertEquals(ListeningModeActivity.class.getName(), nextStarted(home, 13));
        ParameterManager.setValue(KeyId.KEY_ID_SOUND_MODE, 1);
        // The value -1 is RESULT_OK. The returning result repaints kind 6 with the stereo name
        // taken from the sound mode set just before.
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
        // Each call takes the next recorded start, checks it exists and matches the request code,
        // and returns its activity class name.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(requestCode, started.requestCode);
        return started.intent.getComponent().getClassName();
    }
}
