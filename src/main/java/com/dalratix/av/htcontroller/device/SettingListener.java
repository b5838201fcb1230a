/*
 * Receives setting updates, either a whole int array or one KeyId's value.
 */
package com.dalratix.av.htcontroller.device;

public interface SettingListener {
	void onValuesChanged(int[] values);
	
	void onKeyChanged(KeyId key, int value);
}
