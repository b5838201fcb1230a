package com.dalratix.av.htcontroller.view;

import android.view.KeyEvent;
import android.view.View;

/**
 * Handles key-press events for the DSP screen.
 */
final class DspKeyListener implements View.OnKeyListener {
    /**
     * Reference to containing fragment.
     */
    private final DspFragment fragment;

    /**
     * Constructor for key action handler.
     *
     * @param parent Instance of underlying fragment
     */
    DspKeyListener(final DspFragment parent) {
        super();
        fragment = parent;
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        boolean retvalue = false;
        int action = event.getAction();
        // Only key-down is handled, so one back press closes the page once and the matching key-up
        // is not consumed.
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    // Back
                    fragment.closeFragment();
                    // Returning true consumes the back key, so it is not handled again further up.
                    retvalue = true;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return retvalue;
    }
}
