/*
 * Shows the option menu as a small untitled, undimmed dialog pinned to the top right below the
 * title bar, listing connect and disconnect rows. onCreateDialog builds the window and list,
 * attaching an OptMenuAdapter for row state and an OptMenuItemClickListener that hands the row to
 * the main activity and closes the menu. onActivityCreated positions the window once the dialog
 * exists. show registers the dialog under a fixed tag so dismissIfShowing can find an earlier copy
 * and close it first.
 */
package com.dalratix.av.htcontroller.activity;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.dalratix.av.htcontroller.R;

import java.util.ArrayList;
import java.util.List;

public class OptMenuDialog extends DialogFragment {

    /**
     * Set in onCreateDialog to the list inside the content layout.
     */
    private ListView listView = null;

    /**
     * Dismisses the modal dialog if it is currently being shown.
     *
     * @param fm The fragment manager on which the dialog was attached.
     */
    public static void dismissIfShowing(final FragmentManager fm) {
        if (fm != null) {
            OptMenuDialog dialog = (OptMenuDialog) fm.findFragmentByTag(CTAG);
            if (dialog != null) {
                Dialog internal = dialog.getDialog();
                if (internal != null && internal.isShowing()) {
                    dialog.onDismiss(dialog.getDialog());
                }
            }
        }
    }

    // Overriding methods:

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Dialog dialog = getDialog();
        // Runs after onCreateDialog, so getDialog returns the window built there.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        params.gravity = Gravity.TOP | Gravity.RIGHT;
        // The vertical offset equals the title bar height, so with top gravity the menu opens just
        // beneath the bar.
        params.y = (int) getResources().getDimension(
                        R.dimen.dim_com_title_bar_height);
        dialog.getWindow().setAttributes(params);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.home_opt_menu);
        // Passing 0 with the dim mask clears FLAG_DIM_BEHIND, leaving the screen behind undimmed.
        dialog.getWindow().setFlags(0,
                        WindowManager.LayoutParams.
                        FLAG_DIM_BEHIND);

        // A transparent window background leaves only the content layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);

        // The host must be a MainActivity because the adapter casts its context to one.
        MainActivity host = (MainActivity) getActivity();

        String connect = getString(R.string.text_connect);
        String disconnect = getString(R.string.text_disconnect);

        List items = new ArrayList();
        // Order matters: position 0 is connect and 1 is disconnect, and both the adapter and
        // handleOptionMenu receive these positions.
        items.add(new MenuItem(R.drawable.ic_menu_search_holo_dark_selector,
                        connect));
        items.add(new MenuItem(R.drawable.menu_disconnected_selector, disconnect));

        /*
         * Creates the attached list as an adapter.
         */
        OptMenuAdapter adapter = new OptMenuAdapter(host, items);
        listView = (ListView) dialog.findViewById(R.id.listview_opt_menu);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OptMenuItemClickListener(this));

        return dialog;
    }

    // Public methods:

    @Override
    public final void show(final FragmentManager fm, final String tag) {
        // Closes any copy already showing, then ignores the given tag and registers under CTAG.
        OptMenuDialog.dismissIfShowing(fm);
        super.show(fm, CTAG);
    }

    // Internal fields:

    /**
     * Tag of the fragment.
     */
    private static final String CTAG = "opt_menu_dialog";
}
