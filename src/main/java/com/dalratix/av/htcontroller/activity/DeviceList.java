/*
 * A dialog-styled picker that lists bonded Bluetooth devices whose names pass
 * ParameterManager.isSupportedDevice, with devices found by discovery shown in a second list. Both
 * lists share one click listener, and one broadcast receiver handles device-found and
 * discovery-finished events. The Bluetooth adapter is kept in adapterRef, which doDiscovery and
 * onDestroy read, so onCreate must run before either.
 */
package com.dalratix.av.htcontroller.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.ParameterManager;
import com.dalratix.av.htcontroller.utils.UiUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Set;

/**
 * デバイスリストクラス
 *
 */
public class DeviceList extends Activity{
    ArrayAdapter newDevicesAdapter;
	private ArrayAdapter pairedAdapter;
	ProgressBar progressBar;
	WeakReference adapterRef;
	public final String logTag = "TVPApp.DEVLIST";

	private AdapterView.OnItemClickListener itemClickListener = new DeviceListItemClickListener(this);
    private final BroadcastReceiver discoveryReceiver = new DeviceListDiscoveryReceiver(this);

	/** デバイス検索を(再)開始する */
	static void doDiscovery(DeviceList deviceList)
	{
		deviceList.progressBar.setVisibility(View.VISIBLE);
		deviceList.findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

		BluetoothAdapter bluetoothAdapter = (BluetoothAdapter)deviceList.adapterRef.get();
		if (bluetoothAdapter.isDiscovering())
		{
			bluetoothAdapter.cancelDiscovery();
		}
		bluetoothAdapter.startDiscovery();
	}

	protected void onCreate(Bundle bundle)
    {
		super.onCreate(bundle);

		setTheme(android.R.style.Theme_Holo_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_list);
        // The result starts as RESULT_CANCELED, so leaving without a later setResult reports a
        // cancel.
        setResult(Activity.RESULT_CANCELED);
 		progressBar = (ProgressBar) findViewById(R.id.progressBar_devicelist);

		Button button_scan = (Button) findViewById(R.id.button_scan);

		button_scan.setOnClickListener(new DeviceListRefreshClickListener(this));

		pairedAdapter = new ArrayAdapter(getApplicationContext(), R.layout.device_name);
		newDevicesAdapter = new ArrayAdapter(getApplicationContext(), R.layout.device_name);

		ListView pairedListView = (ListView)findViewById(R.id.paired_devices);
		pairedListView.setAdapter(pairedAdapter);
		pairedListView.setOnItemClickListener(itemClickListener);

		ListView newDevicesListView = (ListView)findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(newDevicesAdapter);
		newDevicesListView.setOnItemClickListener(itemClickListener);

		// The same receiver is registered for both actions and is unregistered once in onDestroy.
		registerReceiver(discoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		registerReceiver(discoveryReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

		adapterRef = new WeakReference(BluetoothAdapter.getDefaultAdapter());

        Set bondedDevices = ((BluetoothAdapter)adapterRef.get()).getBondedDevices();

        int listed = 0;
		if (bondedDevices.size() > 0)
		{
			for (final Iterator i = bondedDevices.iterator(); i.hasNext();)
			{
				BluetoothDevice bluetoothDevice = (BluetoothDevice)i.next();
				String deviceName = bluetoothDevice.getName();

				// Unsupported names are skipped, and each listed row is the name and the address
				// on two lines.
				if(ParameterManager.isSupportedDevice(deviceName))
				{
					pairedAdapter.add(deviceName + "\n" + bluetoothDevice.getAddress());

					listed = 1;
				}
			}
		}

        // listed stays 0 when nothing is bonded or no name is supported; the list then shows the
        // text_not_found entry instead.
        if(listed == 0)
		{
			String noDevTxt = getResources().getText(R.string.text_not_found).toString();
			pairedAdapter.add(noDevTxt);
		}
	}

    protected void onDestroy()
	{
		super.onDestroy();
        UiUtils.releaseView(findViewById(R.id.root_device_list));
        pairedAdapter.clear();
		newDevicesAdapter.clear();
        if (adapterRef != null)
		{
			((BluetoothAdapter)adapterRef.get()).cancelDiscovery();
        }
        unregisterReceiver(discoveryReceiver);
    }

	protected void onPause(){
		super.onPause();
    }

	protected void onResume(){
		super.onResume();
    }
}
