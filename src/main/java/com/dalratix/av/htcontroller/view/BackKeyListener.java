package com.dalratix.av.htcontroller.view;

import android.view.KeyEvent;
import android.view.View;

/**
 * Handles physical back key press on sound fragment to return to menu.
 *
 */
final class BackKeyListener implements View.OnKeyListener {
    /** Reference to the sound fragment. */
    final SoundFragment soundFragment;

    /**
     * Creates a new back key listener for the given sound fragment.
     * @param fragment the sound fragment to handle back key for
     */
    BackKeyListener(final SoundFragment fragment) {
        this.soundFragment = fragment;
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        // Only the key-down half of a back press is handled, so the matching key-up does not call
        // returnToMenu a second time.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    soundFragment.returnToMenu();
                    return true;
                default:
                    break;
            }
        }
        // Returning false lets every other key, and every key-up, go on to default handling.
        return false;
    }
}
