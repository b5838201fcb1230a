package com.dalratix.av.htcontroller.view;

/**
 * Integer value listener interface.
 */
public interface IntValueListener {
    /**
     * Callback method invoked with an integer value.
     *
     * @param newValue the integer value
     */
    void onValueChanged(int newValue);
}
