/*
 * Decides which single dialog the main activity should show, closes whatever IntelliBeam or option
 * menu dialog is up, and then shows the chosen one. It reads the connection state, the stored
 * notice flag, the device name and the activity's IntelliBeam state. The dialogs are kept in
 * MainActivity's static fields so that later runs can find them.
 */
package com.dalratix.av.htcontroller.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.dalratix.av.htcontroller.device.ParameterManager;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;

final class ShowDialogRunnable implements Runnable {

    final MainActivity mainActivity;

    ShowDialogRunnable(MainActivity activity) {
        mainActivity = activity;
    }

    // Interface method:

    @Override
    public final void run() {
        final ApplicationCommon sCommon;
        final int sState;
        int sType;

        sCommon = ((ApplicationCommon) mainActivity.appRef.get());
        // When isActive is false, nothing is closed or shown.
        if (mainActivity.isActive) {
            // Dialog modes: 1 = function restriction notice, 2 = IntelliBeam state,
            // 3 = option menu, 4 = Bluetooth connection caution, 0 = none.
            if (!sCommon.refreshConnectedFlag()) {
                // Mode 1 needs no connection and the notice flag still at 0; PositiveClickListener
                // sets the flag to 1 once the notice is acknowledged.
                if (!sCommon.isDeviceConnected()
                        && mainActivity.getApplicationContext()
                                .getSharedPreferences("file_disp_msg_func_restrictions", Context.MODE_PRIVATE)
                                .getInt("key_disp_msg_func_restrictions", 0) == 0) {
                    sType = 1;
                } else {
                    sType = 0;
                }
            } else {
                final String sDeviceName = sCommon.getDeviceName();
                // A device name that ParameterManager does not support triggers the caution; a
                // null or empty name does not.
                if (sDeviceName != null && !sDeviceName.isEmpty() && !ParameterManager.isSupportedDevice(sDeviceName)) {
                    sType = 4;
                } else {
                    sType = 0;
                }
            }
            // Priority order is notice or caution first, then an IntelliBeam state from 2 to 15,
            // then an open option menu; for example, a connection to a supported device in state 7
            // gives mode 2.
            if (sType == 0) {
                sState = mainActivity.intelliBeamState;
                if (2 <= sState && sState <= 15) {
                    sType = 2;
                }
            }
            if (sType == 0 && MainActivity.optionMenuOpen) {
                sType = 3;
            }
            MainActivity.clearDialogState();
            final IntelliBeamDialog sDialog = MainActivity.intelliBeamDialog;
            if (sDialog != null) {
                final FragmentManager sFragmentManager = sDialog.getFragmentManager();
                boolean sDismiss = true;
                if (sType == 1 || sType == 4) {
                    // Keep a notice that is already shown in the same mode.
                    if (IntelliBeamDialog.isDialogShowing(sFragmentManager) && sType == sDialog.dialogMode) {
                        sDismiss = false;
                        // Setting the mode to 0 makes the switch below show nothing new, which
                        // leaves the existing notice in place.
                        sType = 0;
                    }
                }
                if (sDismiss) {
                    IntelliBeamDialog.dismissIfShowing(sFragmentManager);
                }
            }
            if (MainActivity.optMenuDialog != null) {
                OptMenuDialog.dismissIfShowing(MainActivity.optMenuDialog.getFragmentManager());
            }
            // Modes 1, 2 and 4 all use IntelliBeamDialog, passing the mode and the current state
            // as arguments; mode 0 returns without showing anything.
            switch (sType) {
            default:
                return;

            case 1:
            case 2:
            case 4:
                MainActivity.intelliBeamDialog = new IntelliBeamDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("DIALOG_MODE", sType);
                bundle.putInt("INTELLIBEAM_STATE", mainActivity.intelliBeamState);
                MainActivity.intelliBeamDialog.setArguments(bundle);
                MainActivity.intelliBeamDialog.show(mainActivity.getSupportFragmentManager(), IntelliBeamDialog.class.getSimpleName());
                return;

            case 3:
                MainActivity.optMenuDialog = new OptMenuDialog();
                MainActivity.optMenuDialog.show(mainActivity.getSupportFragmentManager(), OptMenuDialog.class.getSimpleName());
                break;
            }
        }
    }
}
