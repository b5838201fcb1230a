/*
 * Restarts device discovery through DeviceList.doDiscovery each time the refresh view is clicked.
 */
package com.dalratix.av.htcontroller.activity;

import android.view.View;

final class DeviceListRefreshClickListener implements View.OnClickListener
{
	final DeviceList list;

	DeviceListRefreshClickListener(DeviceList list) {
		this.list = list;
	}

	@Override
	public final void onClick(View v)
	{
		DeviceList.doDiscovery(this.list);
	}
}
