package com.dalratix.av.htcontroller.activity;

import android.content.DialogInterface;

import com.dalratix.av.htcontroller.utils.ApplicationCommon;

/**
 * Neutral button, which only state 7 defines. After the click tone, the shown state is sent as
 * a beam command.
 */
final class NeutralClickListener implements DialogInterface.OnClickListener {

    final IntelliBeamDialog dialogFragment;

    NeutralClickListener(IntelliBeamDialog fragment) {
        dialogFragment = fragment;
    }

    // Interface method:

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

        final MainActivity activity = (MainActivity) dialogFragment.getActivity();
        ((ApplicationCommon) activity.appRef.get()).playClickTone();

        activity.sendBeamCommand(dialogFragment.intellibeamState);
    }
}
