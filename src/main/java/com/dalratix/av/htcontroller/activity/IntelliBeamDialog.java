/*
 * Builds and shows a non-cancelable alert dialog whose content depends on a mode and an
 * IntelliBeam state read from the fragment arguments. onCreateDialog picks a title, a message and
 * up to three button labels. It takes them from the three state tables only when the mode is
 * neither 1 nor 4 and the app reports a connection. Each button gets a listener that holds this
 * fragment and reads its mode or state when clicked. The static helpers find the dialog by its
 * fixed fragment tag, so show always registers under that tag and closes any earlier copy first.
 */
package com.dalratix.av.htcontroller.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;
import com.dalratix.av.htcontroller.utils.SafeFormat;

public class IntelliBeamDialog extends DialogFragment {

    private static final SparseIntArray INTELLIBEAM_TITLES = new IntelliBeamTitleMap();
    
    private static final SparseIntArray EXP_TITLES = new IntelliBeamExpTitleMap();
    
    /**
     * Positive, neutral and negative button labels per IntelliBeam state.
     */
    private static final SparseArray BUTTON_LABELS = new IntelliBeamButtonMap();
    
    /**
     * Mode read from the DIALOG_MODE argument, where 1 and 4 select fixed notices instead of
     * state-driven content.
     */
    int dialogMode = 0;
    
    /**
     * State read from the INTELLIBEAM_STATE argument in onCreateDialog; the initial 16 lies
     * outside the 2 to 15 range that the tables fill.
     */
    int intellibeamState = 16;

    /**
     * Dismisses the modal dialog if it is currently being shown.
     * 
     * @param fm The fragment manager on which the dialog was attached.
     */
    public static void dismissIfShowing(final FragmentManager fm) {

        // A null manager, or a missing or hidden dialog, makes this a no-op; dismissal goes
        // through onDismiss on the fragment rather than on the inner Dialog.
        if (fm != null) {
            IntelliBeamDialog dialog = (IntelliBeamDialog) fm.findFragmentByTag(CTAG);
            if (dialog != null) {
                Dialog internal = dialog.getDialog();
                if (internal != null && internal.isShowing()) {
                    dialog.onDismiss(dialog.getDialog());
                }
            }
        }
    }

    /**
     * @param fm The fragment manager on which the dialog was attached.
     * @return Whether the dialog is currently being shown.
     */
    public static boolean isDialogShowing(final FragmentManager fm) {

        // True only when a fragment with the tag exists and its Dialog has been created and is
        // showing.
        if (fm != null) {
            IntelliBeamDialog dialog = (IntelliBeamDialog) fm.findFragmentByTag(CTAG);
            if (dialog != null) {
                Dialog internal = dialog.getDialog();
                if (internal != null && internal.isShowing()) {
                    return true;
                }
            }
        }
        return false;
    }

    // Overriding methods:

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // Arguments must be set before the dialog is shown, as ShowDialogRunnable does; missing
        // keys read as 0 from the Bundle.
        dialogMode = getArguments().getInt("DIALOG_MODE");
        intellibeamState = getArguments().getInt("INTELLIBEAM_STATE");

        // -1 marks an unused title or button and is tested below before each builder call.
        int title = -1;
        String message = null;
        int pos = -1;
        int neu = -1;
        int neg = -1;

        final MainActivity activity = (MainActivity) getActivity();
        final ApplicationCommon common = (ApplicationCommon) activity.appRef.get();
        final boolean connected = common.refreshConnectedFlag();

        // Mode is checked before the connection, so modes 1 and 4 show their notice even when
        // connected; for example, mode 2 with no connection shows the demo notice with one end
        // button, whatever the state.
        if (dialogMode == 1) {
            message = getString(R.string.str_menu_notice_model);
            title = R.string.str_title_demo;
            pos = R.string.str_menu_notice_ok;
        } else if (dialogMode == 4) {
            message = SafeFormat.formatSafely(getString(R.string.str_connect_caution),
                            common.getDeviceName());
            title = R.string.str_input_func_bluetooth;
            pos = R.string.str_menu_notice_ok;
        } else if (!connected) {
            message = getString(R.string.str_ibdlg_exp_demo);
            title = R.string.str_ibdlg_title_demo;
            pos = R.string.str_ibdlg_btn_end;
        } else {
            // Connected state mode takes its title, message and buttons from the three tables
            // keyed by state; for example, state 7 gives the e1 title and message plus continue,
            // reset and cancel buttons.
            title = INTELLIBEAM_TITLES.get(intellibeamState, -1);
            message = getString(EXP_TITLES.get(intellibeamState, -1));
            int[] labels = (int[]) BUTTON_LABELS.get(intellibeamState);
            if (labels != null) {
                pos = labels[0];
                neu = labels[1];
                neg = labels[2];
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (title != -1) {
            builder.setTitle(getString(title));
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (pos != -1) {
            builder.setPositiveButton(getString(pos), new PositiveClickListener(this));
        }
        if (neu != -1) {
            builder.setNeutralButton(getString(neu), new NeutralClickListener(this));
        }
        if (neg != -1) {
            builder.setNegativeButton(getString(neg), new NegativeClickListener(this));
        }
        return builder.create();
    }

    @Override
    public final void show(final FragmentManager fm, final String tag) {
        // Any tag passed in is ignored and CTAG is used, so the static helpers can always find
        // this dialog.
        IntelliBeamDialog.dismissIfShowing(fm);
        super.show(fm, CTAG);
        // Set after showing, so that back or an outside touch does not close the dialog.
        setCancelable(false);
    }

    /**
     * Tag of the fragment.
     */
    private static final String CTAG = "intellibeam_dialog";
}
