/*
 * Fills the DeviceList's new-devices adapter from Bluetooth discovery broadcasts: each found
 * unpaired device whose name ParameterManager supports is added once as name, newline and address,
 * and when discovery finishes the progress bar hides and an empty list gets the not-found
 * placeholder text. A real device arriving removes that placeholder, so the two are not listed
 * together.
 */
package com.dalratix.av.htcontroller.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.ParameterManager;

final class DeviceListDiscoveryReceiver extends BroadcastReceiver
{
	final DeviceList list;

	DeviceListDiscoveryReceiver(DeviceList list) {
		this.list = list;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String actionString = intent.getAction();
		if (BluetoothDevice.ACTION_FOUND.equals(actionString))
		{
			BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Already paired devices are skipped.
			if (device.getBondState() != BluetoothDevice.BOND_BONDED)
			{
				String name = device.getName();
				if (ParameterManager.isSupportedDevice(name))
				{
					// Name plus address is the duplicate key, so a device reported twice during
					// discovery is listed once; DeviceListItemClickListener later reads the
					// address back from the end of this text.
					String nameAddr = name + "\n" + device.getAddress();
					boolean alreadyListed = false;
					for (int i = 0; i < this.list.newDevicesAdapter.getCount(); i++)
					{
						if (((String)this.list.newDevicesAdapter.getItem(i)).equals(nameAddr))
						{
							alreadyListed = true;
						}
						else if (((String)this.list.newDevicesAdapter.getItem(i)).equals(this.list.getResources().getText(R.string.text_not_found).toString()))
						{
							this.list.newDevicesAdapter.remove(this.list.getResources().getText(R.string.text_not_found).toString());
						}
					}
					if (!alreadyListed)
					{
						this.list.newDevicesAdapter.add(nameAddr);
					}
				}
			}
		}
		else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(actionString))
		{
			this.list.progressBar.setVisibility(View.INVISIBLE);
			// The placeholder is added only when the adapter is empty, e.g. zero matching devices
			// leaves the count at 0.
			if (this.list.newDevicesAdapter.getCount() == 0)
			{
				String notFoundText = this.list.getResources().getText(R.string.text_not_found).toString();
				this.list.newDevicesAdapter.add(notFoundText);
			}
		}
	}
}
