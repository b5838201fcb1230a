/*
 * Returns the tapped device's address to the calling activity: a click always stops discovery, and
 * unless the row is the not-found placeholder the activity finishes with RESULT_OK and the address
 * taken from the row text.
 */
package com.dalratix.av.htcontroller.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;

final class DeviceListItemClickListener implements AdapterView.OnItemClickListener
{
	final DeviceList list;

	DeviceListItemClickListener(DeviceList list) {
		this.list = list;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long itemId)
	{
		((BluetoothAdapter)this.list.adapterRef.get()).cancelDiscovery();
		String itemText = ((TextView)view).getText().toString();
		// Tapping the placeholder only cancels discovery and leaves the list open; for a real row
		// such as a name, newline and a 17-character address like 00:11:22:33:44:55, the substring
		// keeps just the address.
		if (!itemText.equals(this.list.getResources().getText(R.string.text_not_found).toString()))
		{
			// The item text ends with the 17-character device address
			String address = itemText.substring(itemText.length() - 17);
			Intent intent = new Intent();
			intent.putExtra("device_address", address);
			// The address travels as the "device_address" extra.
			this.list.setResult(Activity.RESULT_OK, intent);
			this.list.finish();
		}
	}
}
