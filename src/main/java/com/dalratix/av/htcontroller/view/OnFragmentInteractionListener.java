package com.dalratix.av.htcontroller.view;

/**
 * Must be implemented by activities that host the DSP fragment.
 */
public interface OnFragmentInteractionListener {
    /**
     * Callback from a hosted fragment; the DSP fragment calls it with 0 when it closes.
     *
     * @param state value passed by the fragment
     */
    void onValueChanged(final int state);
}
