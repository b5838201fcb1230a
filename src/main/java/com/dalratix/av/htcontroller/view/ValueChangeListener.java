/*
 * Callback interface whose single method receives a new integer value.
 */
package com.dalratix.av.htcontroller.view;

public interface ValueChangeListener {

    void onValueChanged(int value);
}
