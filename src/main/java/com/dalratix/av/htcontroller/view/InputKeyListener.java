/*
 * Closes the InputFragment when Back is pressed down and consumes that event. Back key-up and
 * every other key return false, so the system handles them.
 */
package com.dalratix.av.htcontroller.view;

import android.view.KeyEvent;
import android.view.View;

/**
 * The purpose of this class is to handle key events at the InputFragment level
 */
final class InputKeyListener implements View.OnKeyListener {
    final InputFragment fragment;

    InputKeyListener(final InputFragment targetFragment) {
        fragment = targetFragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
	    boolean consumed = false;
        switch(event.getAction()) {
            // Only the down event acts, so one Back press calls closeFragment once and not again
            // on release.
            case KeyEvent.ACTION_DOWN:
	            switch(keyCode) {
	            case KeyEvent.KEYCODE_BACK:
                    fragment.closeFragment();
		            consumed = true;
                	break;
                default:
                	break;
		        }
                break;
            default:
                break;
        }
        return consumed;
    }
}
