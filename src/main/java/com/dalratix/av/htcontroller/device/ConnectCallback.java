/*
 * Lets DeviceConnector tell its user that a connect attempt has ended.
 */
package com.dalratix.av.htcontroller.device;

interface ConnectCallback {
	public void onFinished();
}
