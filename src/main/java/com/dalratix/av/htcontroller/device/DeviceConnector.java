/*
 * Runs the Bluetooth connect flow for a DeviceControl. It checks the adapter and matches a held or
 * saved address against bonded devices. It then either starts a connection behind a wait dialog or
 * shows a dialog offering Bluetooth settings or demo mode. The control reports back through
 * onSynced and onDisconnected, which save or check the address in ConnectionPrefs, close the wait
 * dialog and call the ConnectCallback. connectBusy marks a running attempt, and the static
 * instance lets the timeout and dismiss tasks reach the latest connector.
 */
package com.dalratix.av.htcontroller.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.bluetooth.ConnectionListener;
import com.dalratix.av.htcontroller.bluetooth.SyncListener;
import com.dalratix.av.htcontroller.utils.ConnectionPrefs;
import com.dalratix.av.htcontroller.view.CustomProgressDialog;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Set;

public final class
DeviceConnector
	implements ConnectionListener, SyncListener
{
	/**
	 * Replaced by each new connector, and read by the static timeout and dismiss tasks, which have
	 * no owner field.
	 */
	static WeakReference<DeviceConnector> instance;
	
	WeakReference<Activity> 	 	activityRef;
	
	private BluetoothAdapter		bluetoothAdapter;
	DeviceControl     				deviceControl;
	Context			    			context;
	
	ConnectCallback					callback;
	private AlertDialog				dialog;
	
	private static Handler 			connectHandler;
	
	/**
	 * True while an attempt runs; resetConnection starts a saved-device connect only when it is
	 * false.
	 */
	boolean			 				connectBusy = false;
	
	private boolean					newerDevice = true;
	
	/**
	 * Set by resetConnection and cleared by markBackground; the connect dialog is shown only while
	 * it is true.
	 */
	private boolean					foreground = false;
	private static
	CustomProgressDialog			waitDialog;	
	
	
	/**
	 * Shared by the 6.5 second dismiss task and dismissConnectDialog;
	 * removeCallbacksAndMessages(null) on it cancels every pending task.
	 */
	private static Handler 		timeoutHandler;
	private static
	ConnectTimeoutTask		timeoutTask = new ConnectTimeoutTask();
	private static
	DialogDismissTask		 dismissTask = new DialogDismissTask();
	
	
	/**
	 * getDefaultAdapter gives null on hardware without Bluetooth, and connectToDevice then ends
	 * the attempt through syncDeviceState(false).
	 */
	DeviceConnector(Context appContext, DeviceControl control) {
		instance = new WeakReference<DeviceConnector>(this);
		context = appContext;
		deviceControl = control;
		deviceControl.setDisconnectListener(this);
		deviceControl.setInitDoneListener(this);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
	}

	/**
	 * Sets connectBusy first. A disabled adapter, an address not among the bonded devices, or an
	 * unforced address the control does not hold shows the connect dialog. Otherwise the wait
	 * dialog opens and connectDevice runs. Example: with nothing held and a bonded saved address,
	 * force true connects, while force false shows the dialog.
	 */
	private void
	connectToDevice(String address, final Activity activity, boolean force) {
		
		connectBusy = true;
		
		if(deviceControl == null || activity == null) {
			return;
		}
		
		if(bluetoothAdapter == null) {
			syncDeviceState(false);
			
		} else {
			
			if(!bluetoothAdapter.isEnabled()) {
				showConnectDialog(activity);
				
			} else {

				Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
				
				DeviceControl.getDeviceState();
				String heldAddress = deviceControl.getConnectedAddress();
				String appAddress;
				// An address already held by the device control wins and clears force, and the wait
				// dialog below still shows because heldAddress is non-null.
				if(heldAddress != null) {
					force = false;
					appAddress = heldAddress;
				} else {
					appAddress = deviceControl.getConnectedAddress();
					if(appAddress != null) {
						heldAddress = appAddress;
					} else {
						appAddress = address;
					}
				}

				// An empty address skips the bonded check and reaches the force test unchanged.
				if(appAddress != null && !appAddress.equals("")) {
					boolean exist = false;
					
					Iterator<BluetoothDevice> iter = devices.iterator();
					while(iter.hasNext()) {
						BluetoothDevice item = iter.next();
						String bondedAddress = item.getAddress();
						if(appAddress.equals(bondedAddress)) {
							exist = true;
							break;
						}
					}
					
					if(!exist) {
						appAddress = null;
					}
				}
				
				if(appAddress == null) {
					showConnectDialog(activity);
					
				} else {
						
					// Connects only with a held address or when forced; otherwise the user picks a
					// device from the dialog.
					if(heldAddress != null || force) {

						waitDialog = new CustomProgressDialog(activity);
						waitDialog.setCancelable(false);
						waitDialog.show();

						if(deviceControl != null) {
							
							waitDialog.setOnDismissListener(deviceControl.dismissListener);
						}
						
						// Earlier timeouts are cleared first, so only this DialogDismissTask
						// remains. It closes the wait dialog after 6.5 seconds unless a sync or
						// disconnect closes it sooner.
						getTimeoutHandler().removeCallbacksAndMessages(null);
						getTimeoutHandler().postDelayed(dismissTask, 6500);
						
						deviceControl.connectDevice(appAddress, force);
						
					} else {
						showConnectDialog(activity);
					}

					deviceControl.getConnectedAddress();
				}
			}
		}
	}

	/**
	 * Ends an attempt that produced no sync; the flag value is 19 only when success is true and an
	 * address is saved. The callback and the model copy run only when that value differs from the
	 * current flags, and connectBusy is cleared in every case.
	 */
	private void
	syncDeviceState(boolean success) {
		
		int result;
		
		if(deviceControl == null || context == null) {
			
		} else {
			
			// status flags: 19 with a saved device address, 65 without
			if(ConnectionPrefs.getConnectedAddress(context.getApplicationContext()) == null || !success) {
				
				result = 65;
			} else {
				
				result = 19;
			}
			
			dismissConnectDialog();
			
			if(result != DeviceControl.getStatusFlags()) {
				
				deviceControl.setStatusFlags((byte)result);
				
				if(callback != null) {

					callback.onFinished();
				}
				
				DeviceInfo ds = DeviceControl.getDeviceState();
				
				ds.model = ConnectionPrefs.getConnectedModel(context.getApplicationContext());
				
			}
		}

		connectBusy = false;
	}
	
	/**
	 * Does nothing in the background, and any exception while building or showing is swallowed.
	 * When nothing is shown, connectBusy is left as it was.
	 */
	private void
	showConnectDialog(Activity activity) {

		if(activity != null && foreground) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK);
				builder.setTitle(R.string.text_connect);
				builder.setMessage(R.string.text_sync_with_soundbar);
				builder.setIcon(R.drawable.ic_dialog_menu_generic);
				builder.setPositiveButton(R.string.text_setup, new BluetoothSettingsClickListener(this));
				builder.setNegativeButton(R.string.str_title_demo, new DemoClickListener(this));
				builder.setOnCancelListener(new ConnectCancelListener(this));
				
				activityRef = new WeakReference<Activity>(activity);
				dialog = builder.create();
				dialog.show();
			} catch(Exception e) {
			}
		}
	}

	private static Handler 
	getConnectHandler() {
		
		if(connectHandler == null) {
			connectHandler = new Handler();
		}
		
		return connectHandler;
	}

	static Handler 
	getTimeoutHandler() {
		
		if(timeoutHandler == null) {
			timeoutHandler = new Handler();
		}
		
		return timeoutHandler;
	}
	
	static 
	void
	dismissConnectDialog() {
		
		getTimeoutHandler().removeCallbacksAndMessages(null);
		
		if(waitDialog != null) {
			if(waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
		}
	}
	
	@Override
	public final void 
	onDisconnected() {

		syncDeviceState(true);
	}
	
	/**
	 * A non-null result restarts connectToDevice without force, while null ends the attempt
	 * through syncDeviceState(false). For request 19 a missing saved address becomes an empty
	 * string. Unless the control holds an address, the connect dialog then shows again instead of
	 * the attempt failing.
	 */
	public final void
	handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
		String result;

		if(deviceControl == null || activity == null) {
			connectBusy = false;
			
		} else {
			
			switch(requestCode) {
			case 18:

				if(resultCode == Activity.RESULT_OK) {
					
					if(bluetoothAdapter.isEnabled()) {
						
						result = data.getExtras().getString("device_address");
						
					} else {
						
						result = null;
					}
					
				} else {
					
					connectBusy = false;
					result = null;
				}
				
				break;

			case 19:
				connectBusy = false;
				if(bluetoothAdapter.isEnabled()) {

					result = ConnectionPrefs.getConnectedAddress(activity.getApplicationContext());

					if(result == null) {
						result = "";
					}

				} else {

					result = null;
				}

				break;
				
			default:
				connectBusy = false;
				result = null;
				break;
			}

			if(result != null) {
				
				connectToDevice(result, activity, false);
				
			} else {
				
				syncDeviceState(false);
			}	
		}
	}
	
	/**
	 * A model of 16 or lower clears force, so such devices get the connect dialog unless the
	 * control holds an address. For example, model 20 with a bonded saved address connects
	 * straight away.
	 */
	final void
	connectSavedDevice(Activity activity) {

		if(!DeviceControl.isBluetoothConnected()) {
			
			String address;
			int model;
			
			address = ConnectionPrefs.getConnectedAddress(activity.getApplicationContext());
			
			model = ConnectionPrefs.getConnectedModel(activity.getApplicationContext());

			newerDevice = true;
			if(model <= 16) {
				newerDevice = false;
			}
			
			connectToDevice(address, activity, newerDevice);

		}
	}

	final void
	setCallback(ConnectCallback cb) {
		
		callback = cb;
	}
	
	final void 
	resetConnection(boolean connect, Activity activity) {
		
		if(dialog != null) {
			if(dialog.isShowing()) {
				dialog.dismiss();
				connectBusy = false;
				activityRef = null;
			}	
		}
		
		// Set before connecting, because showConnectDialog shows nothing in the background.
		foreground = true;
		
		if(deviceControl != null) {
			deviceControl.initBluetooth();
			if(connect) {
				if(!connectBusy && !DeviceControl.isBluetoothConnected()) {
					connectSavedDevice(activity);
				}
			}
		}
		
		// Cancels the ConnectTimeoutTask posted by markBackground, so a return within 100 ms skips
		// that reset.
		getConnectHandler().removeCallbacksAndMessages(null);
	}

	final void 
	markBackground() {

		foreground = false;
		getConnectHandler().removeCallbacksAndMessages(null);
		getConnectHandler().postDelayed(timeoutTask, 100);
	}
	
	/**
	 * Saves the synced address and model for connectSavedDevice to reuse, then closes the wait
	 * dialog and notifies the callback.
	 */
	@Override
	public final void
	onSynced() {
		
		if(deviceControl == null || context == null) {
			
		} else {
			
			DeviceInfo ds;
			
			int model;
			ds = DeviceControl.getDeviceState();

			ConnectionPrefs.saveConnectedAddress(context.getApplicationContext(), ds.address);
			model = DeviceControl.getDeviceState().model;
			ConnectionPrefs.saveConnectedModel(context.getApplicationContext(), model);

			dismissConnectDialog();

			if(callback != null) {

				callback.onFinished();
			}
		}
		connectBusy = false;
	}

	final boolean
	isConnectBusy() {

		return connectBusy;
	}

}
