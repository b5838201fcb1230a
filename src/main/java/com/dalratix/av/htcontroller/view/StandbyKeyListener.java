package com.dalratix.av.htcontroller.view;

import android.view.KeyEvent;
import android.view.View;

/**
 * Handles physical back key press to exit standby mode.
 *
 */
final class StandbyKeyListener implements View.OnKeyListener {
    /** Reference to the standby fragment. */
    final StandbyFragment fragment;

    /**
     * Creates a new back key listener for the given standby fragment.
     * @param standbyFragment the standby fragment to handle back key for
     */
    StandbyKeyListener(final StandbyFragment standbyFragment) {
        this.fragment = standbyFragment;
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        // Only key-down is acted on, so one back press exits standby once instead of twice.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    fragment.exitStandby();
                    return true;
                default:
                    break;
            }
        }
        // Other keys, and all key-ups, are not consumed and pass on to default handling.
        return false;
    }
}
