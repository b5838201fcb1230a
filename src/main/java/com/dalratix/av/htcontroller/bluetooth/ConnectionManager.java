/*
 * Drives one Bluetooth serial link and reports through the given Handler as numbered messages: 1
 * state change, 2 bytes read, 3 bytes written, 4 device name, 5 toast text, 6 connection type.
 * connect() starts a ConnectThread and sets state 2; on success that thread calls connected(),
 * which starts a ConnectedThread and sets state 3. stop() posts 4, tears both threads down and
 * posts 0. stopRequested and connectStartTime are static, shared by every instance and the worker
 * threads.
 */
package com.dalratix.av.htcontroller.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.UUID;

public final class ConnectionManager {
	static long connectStartTime;
	private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	static final UUID sppServiceUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static String statusText = "";
	/**
	 * Static, so connect() or stop() on another manager also changes what this manager's
	 * ConnectThread sees.
	 */
	static boolean stopRequested = false;
	ConnectThread connectThread;
	private ConnectedThread connectedThread;
	int connectionType = 0;
	private Context context;
	Handler handler;
	final BluetoothAdapter adapter;
	/**
	 * Values used here: 0 after reset or stop, 2 while a ConnectThread is started, 3 after
	 * connected(), 4 during teardown in stop().
	 */
	int state;

	public ConnectionManager(Context context, Handler handler) {
		this.context = context;
		stopRequested = false;
		adapter = BluetoothAdapter.getDefaultAdapter();
		state = 0;
		this.handler = handler;
	}

	/**
	 * Every call posts message 1 with the new state in arg1, even when the value does not change.
	 */
	private synchronized void setState(int state) {
		new StringBuilder("setState() ").append(this.state).append(" -> ").append(state);
		this.state = state;
		handler.obtainMessage(1, state, -1).sendToTarget();
	}

	static void resetState(ConnectionManager manager) {
		manager.setState(0);
	}

	private synchronized void sendConnectionType(int type) {
		handler.obtainMessage(6, type, -1).sendToTarget();
	}

	static ConnectThread clearConnectThread(ConnectionManager manager) {
		manager.connectThread = null;
		return null;
	}

	/**
	 * Posts message 5 before calling stop(), so the handler sees the toast ahead of the states 4
	 * and 0 that stop() posts.
	 */
	static void connectionFailed(ConnectionManager manager) {
		Message msg = manager.handler.obtainMessage(5);
		Bundle bundle = new Bundle();
		bundle.putString("toast", "Unable to connect device");
		msg.setData(bundle);
		manager.handler.sendMessage(msg);
		manager.stop();
	}

	static void connectionLost(ConnectionManager manager) {
		Message msg = manager.handler.obtainMessage(5);
		Bundle bundle = new Bundle();
		bundle.putString("toast", "Device connection was lost");
		msg.setData(bundle);
		manager.handler.sendMessage(msg);
		manager.stop();
	}

	public final synchronized int getState() {
		return state;
	}

	public final synchronized void connect(BluetoothDevice device, int connectionType, boolean sleepBeforeConnect) {
		stopRequested = false;
		new StringBuilder("connect to: ").append(device);
		// Cancels a previous ConnectThread only in state 2, and any ConnectedThread always, before
		// starting the new attempt.
		if (state == 2 && connectThread != null) {
			connectThread.interrupt();
			connectThread.cancel();
			connectThread = null;
		}
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
		connectThread = new ConnectThread(this, device, connectionType, sleepBeforeConnect);
		connectThread.start();
		setState(2);
	}

	/**
	 * Called by the ConnectThread once its socket is connected; the monitor makes it wait for a
	 * connect() or stop() in progress. Message 4 with the device name, state 3 and message 6 are
	 * posted in that order.
	 */
	public final synchronized void connected(BluetoothSocket socket, BluetoothDevice device, int connectionType) {
		if (connectThread != null) {
			connectThread.interrupt();
			connectThread.cancel();
			connectThread = null;
		}
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
		connectedThread = new ConnectedThread(this, socket);
		connectedThread.start();
		Message msg = handler.obtainMessage(4);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", device.getName());
		msg.setData(bundle);
		handler.sendMessage(msg);
		setState(3);
		sendConnectionType(connectionType);
	}

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	public final void write(byte[] out) {
		ConnectedThread thread;
		// Reads state and the thread under the lock but writes outside it, so a blocking socket
		// write does not hold the monitor that stop() and connected() need. Bytes passed while
		// state is not 3 are dropped without notice.
		synchronized (this) {
			if (state != 3) {
				return;
			}
			thread = connectedThread;
		}
		thread.write(out);
	}

	/**
	 * While a socket connect is underway, stop only sets stopRequested and the connect thread
	 * reports it afterwards. Otherwise it posts state 4, tears down both threads, then posts 0.
	 */
	public final synchronized void stop() {
		if (state == 2 && connectThread != null && connectThread.isConnecting()) {
			stopRequested = true;
		} else {
			stopRequested = false;
			setState(4);
			if (connectThread != null) {
				connectThread.interrupt();
				connectThread.cancel();
				connectThread = null;
			}
			if (connectedThread != null) {
				connectedThread.cancel();
				connectedThread = null;
			}
			setState(0);
		}
	}
}
