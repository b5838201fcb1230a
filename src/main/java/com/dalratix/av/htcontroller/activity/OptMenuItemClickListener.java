/*
 * Item click listener for the option menu that passes the clicked row position to the main
 * activity's handleOptionMenu and then dismisses the menu dialog, in that order.
 */
package com.dalratix.av.htcontroller.activity;

import android.view.View;
import android.widget.AdapterView;

final class OptMenuItemClickListener implements AdapterView.OnItemClickListener {

    final OptMenuDialog menuDialog;

    OptMenuItemClickListener(OptMenuDialog menu) {
        menuDialog = menu;
    }

    // Interface method:

    @Override
    public final void onItemClick(final AdapterView parent, final View view,
                    final int position, final long id) {

        final MainActivity activity = (MainActivity) menuDialog.getActivity();

        activity.handleOptionMenu(position);
        menuDialog.dismiss();
    }
}
