package com.dalratix.av.htcontroller.view;

/**
 * Integer value listener interface.
 */
public interface IntListener {
    /**
     * Callback method invoked with an integer value.
     *
     * @param newValue the integer value
     */
    void onValueChanged(int newValue);
}
