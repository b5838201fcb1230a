/*
 * List item click listener that closes the given model activity whenever any item is clicked,
 * ignoring the position, view and id it receives.
 */
package com.dalratix.av.htcontroller.activity;

import android.view.View;
import android.widget.AdapterView;

final class FinishOnItemClickListener implements AdapterView.OnItemClickListener {

    final ModelActivity activity;

    FinishOnItemClickListener(ModelActivity activity) {
        this.activity = activity;
    }

    // Interface method:

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        activity.finish();
    }
}
