package com.dalratix.av.htcontroller.activity;

import static com.dalratix.av.htcontroller.activity.ScreenTestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.DeviceControl;
import com.dalratix.av.htcontroller.device.ParameterManager;
import com.dalratix.av.htcontroller.soundbar.SoundBar;
import com.dalratix.av.htcontroller.soundbar.SoundBarHost;
import com.dalratix.av.htcontroller.utils.HomeMenuTable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the home screen the way the app starts, first run included. */
final class HomeTestSupport {
    /** The sound bar stand-in of the last startConnectedHome. */
    static SoundBar bar;
    private HomeTestSupport() {
    }

    /** Launches MainActivity; on first run answers the consent screen (agree or decline). */
    static ActivityController<MainActivity> startHome(boolean agree) {
        ParameterManager.initialize();
        // DeviceControl keeps the A2DP watcher of an earlier test's adapter
        DeviceControl.bluetoothInfo = null;
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        Intent consent = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        ActivityController<ConsentActivity> ask = Robolectric.buildActivity(ConsentActivity.class, consent).setup();
        home.pause().stop();
        ask.get().findViewById(agree ? R.id.btn_consent_agree : R.id.btn_consent_decline).performClick();
        shadowOf(home.get()).receiveResult(consent, shadowOf(ask.get()).getResultCode(), null);
        home.restart().resume();
        idle(600);
        return home;
    }

    /** With the sound bar stand-in bonded: starts home (first run, consent given) and waits for the sync. */
    static ActivityController<MainActivity> startConnectedHome() {
        return startConnectedHome(SoundBarHost.install());
    }

    /** The same with a stand-in installed (and set up) by the caller. */
    static ActivityController<MainActivity> startConnectedHome(SoundBar installed) {
        bar = installed;
        ActivityController<MainActivity> home = startHome(true);
        SoundBarHost.waitForSync();
        idle(600);
        return home;
    }

    /** Presses a button of the dialog shown last (DialogInterface.BUTTON_*). */
    static AlertDialog press(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        idle(0);
        return dialog;
    }

    /** Without a sound bar: "Demo" in the connect dialog, then OK on the demo notice. */
    static void chooseDemo() {
        press(DialogInterface.BUTTON_NEGATIVE);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The home menu slot that shows the given kind (HomeMenuTable column 0), or null. */
    static LinearLayout menuOfKind(MainActivity home, int kind) {
        int[][] table = HomeMenuTable.getModeTableForModel();
        for (int i = 0; i < table.length; i++) {
            if (table[i][0] == kind) {
                return (LinearLayout) home.findViewById(HomeMenuTable.getHomeMenuIds()[i]);
            }
        }
        return null;
    }

    static void clickMenu(MainActivity home, int kind) {
        menuOfKind(home, kind).findViewById(R.id.img_menu_button).performClick();
        idle(0);
    }

    /** Touches the middle of a view with one action (MotionEvent.ACTION_*), then runs what is due. */
    static void touch(View v, int action) {
        ScreenTestSupport.touch(v, action, v.getWidth() / 2f, v.getHeight() / 2f);
        idle(0);
    }

    /** Waits (main looper and the link's threads) until the condition holds. */
    static void until(java.util.function.BooleanSupplier condition) {
        SoundBarHost.waitFor(condition);
        idle(0);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
