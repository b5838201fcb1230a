/*
 * Closes the SetupFragment when Back is pressed down and consumes that event. Key-up and all other
 * keys return false, so default handling continues.
 */
package com.dalratix.av.htcontroller.view;

import android.view.KeyEvent;
import android.view.View;

/**
 * The purpose of this class is to handle key events at the SetupFragment level
 */
final class PanelKeyListener implements View.OnKeyListener {
	final SetupFragment owner;

    PanelKeyListener(final SetupFragment control) {
        owner = control;
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
	    boolean consumed = false;
        switch(event.getAction()) {
            // Acting only on ACTION_DOWN means one Back press calls closeFragment once, not a
            // second time on release.
            case KeyEvent.ACTION_DOWN:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        owner.closeFragment();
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
