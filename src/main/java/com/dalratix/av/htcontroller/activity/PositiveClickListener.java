/*
 * Positive button handler for IntelliBeamDialog that branches on the fragment's dialog mode. Mode
 * 1 records that the notice was seen, mode 4 only closes the dialog, and any other mode hands the
 * state to the main activity.
 */
package com.dalratix.av.htcontroller.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.dalratix.av.htcontroller.utils.ApplicationCommon;

/**
 * Handles the positive button in every mode; the click tone plays first in each case.
 */
final class PositiveClickListener implements DialogInterface.OnClickListener {

    final IntelliBeamDialog dialogFragment;

    PositiveClickListener(IntelliBeamDialog fragment) {
        dialogFragment = fragment;
    }

    // Interface method:

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

        final MainActivity activity = (MainActivity) dialogFragment.getActivity();
        ((ApplicationCommon) activity.appRef.get()).playClickTone();

        // ShowDialogRunnable checks for a 1 under this key, so writing it means the function
        // restriction notice stops appearing once it has been acknowledged.
        if (dialogFragment.dialogMode == 1) {
            Context context = activity.getApplicationContext();
            SharedPreferences prefs = context.getSharedPreferences(
                            "file_disp_msg_func_restrictions",
                            Context.MODE_PRIVATE);
            
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("key_disp_msg_func_restrictions",
                            1);
            // commit writes synchronously, so the flag is stored before the dialog closes.
            edit.commit();

            dialog.dismiss();
        } else if (dialogFragment.dialogMode == 4) {
            MainActivity.dismissDialog(dialog);
        } else {
            activity.onPositiveDialogClick(dialog, dialogFragment.intellibeamState);
        }
    }
}
