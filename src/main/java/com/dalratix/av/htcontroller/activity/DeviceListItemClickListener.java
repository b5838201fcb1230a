package com.dalratix.av.htcontroller.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;

/**
 * Returns the picked device address to the caller.
 */
final class DeviceListItemClickListener implements AdapterView.OnItemClickListener
{
	final DeviceList list;

	DeviceListItemClickListener(DeviceList list) {
		this.list = list;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long itemId)
	{
		new StringBuilder().append("DeviceListActivity 7:").append(view);
		((BluetoothAdapter)this.list.adapterRef.get()).cancelDiscovery();
		String itemText = ((TextView)view).getText().toString();
		// The "not found" placeholder row is not selectable.
		if (!itemText.equals(this.list.getResources().getText(R.string.text_not_found).toString()))
		{
			// The item text ends with the 17-character device address
			String _address = itemText.substring(itemText.length() - 17);
			Intent _intent = new Intent();
			_intent.putExtra("device_address", _address);
			// -1 is Activity.RESULT_OK. The address travels as the "device_address" extra.
			this.list.setResult(-1, _intent);
			this.list.finish();
		}
	}
}
