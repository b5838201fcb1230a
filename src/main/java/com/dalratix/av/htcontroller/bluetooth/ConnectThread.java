/*
 * Runs one attempt to open an RFCOMM socket to a device for ConnectionManager, off the calling
 * thread. The constructor creates an insecure socket for the manager's service UUID and resets the
 * manager to state 0 if that fails. run() cancels discovery, connects, and on success hands the
 * socket to manager.connected(). A failure goes back through resetState and connectionFailed, and
 * a stop requested during the blocking connect is acted on only after it returns.
 */
package com.dalratix.av.htcontroller.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

@SuppressLint("NewApi")
final class ConnectThread extends Thread {
	final ConnectionManager manager;
	/**
	 * True only while run() is inside its connect attempt; ConnectionManager.stop() reads it to
	 * decide whether to only set stopRequested.
	 */
	private boolean connecting = false;
	private final BluetoothDevice device;
	private BluetoothSocket socket;
	private String socketType;
	private boolean delayBeforeConnect = false;
	private final int maxAttempts = 10;

	public ConnectThread(ConnectionManager connectManager, BluetoothDevice device, int type,
			boolean delayBeforeConnect) {
		manager = connectManager;
		this.delayBeforeConnect = false;
		// Stored on the manager, not locally; run() overwrites it with 1 after any successful
		// connect.
		manager.connectionType = type;
		this.delayBeforeConnect = delayBeforeConnect;
		this.device = device;
		socketType = "Insecure";
		BluetoothSocket tmpSocket = null;
		if (socket == null) {
			try {
				tmpSocket = device.createInsecureRfcommSocketToServiceRecord(ConnectionManager.sppServiceUuid);
			} catch (IOException e) {
				new StringBuilder("Socket Type: ").append(socketType).append(" create() failed ").append(e);
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				Log.e("ContentValues", "Could not create Insecure RFComm Connection", e);
			}
		}
		if (tmpSocket != null) {
			socket = tmpSocket;
		} else {
			ConnectionManager.resetState(manager);
		}
	}

	/**
	 * Nulls the reference after closing so a later cancel() does not close it again; a close error
	 * is swallowed.
	 */
	public final void cancel() {
		if (socket != null) {
			try {
				socket.close();
				socket = null;
			} catch (IOException e) {
				new StringBuilder("close() of connect ").append(socketType).append(" socket failed ").append(e);
			}
		} else {
			new StringBuilder("close() of connect ").append(socketType).append(" socket is null");
		}
	}

	public final boolean isConnecting() {
		return connecting;
	}

	@Override
	public final void run() {
		new StringBuilder("BEGIN mConnectThread SocketType:").append(socketType);
		setName("ConnectThread " + socketType);
		// An ongoing discovery slows down the socket connect, so it is stopped first.
		if (manager.adapter.isDiscovering()) {
			manager.adapter.cancelDiscovery();
		}
		boolean connectFailed = true;
		connecting = true;

		try {
			if (socket != null) {
				if (!socket.isConnected()) {
					ConnectionManager.connectStartTime = System.currentTimeMillis();
					socket.connect();
					System.currentTimeMillis();
					long endConnect = ConnectionManager.connectStartTime;
				}
				connectFailed = false;
				manager.connectionType = 1;
			} else {
				connectFailed = true;
			}
		} catch (Exception e3) {
			System.currentTimeMillis();
			long endConnect = ConnectionManager.connectStartTime;
			// fall back to a reflected RFCOMM socket on channel 1
			try {
				socket = (BluetoothSocket) device.getClass().getMethod("createRfcommSocket",
						new Class[]{Integer.TYPE}).invoke(device, new Object[]{Integer.valueOf(1)});
				socket.connect();
				connectFailed = false;
				manager.connectionType = 1;
			} catch (Exception ioe) {
				Log.e("----BTd---", "Couldn't establish Bluetooth connection!");
				connectFailed = true;
			}
		}

		connecting = false;
		// If both the insecure socket and the reflected fallback left socket null, only state 0 is
		// posted and no message 5 is sent.
		if (connectFailed) {
			ConnectionManager.resetState(manager);
			if (socket != null) {
				try {
					socket.close();
					socket = null;
				} catch (IOException e) {
					new StringBuilder("unable to close() ").append(socketType).append(" socket during connection failure ")
							.append(e);
				}
				ConnectionManager.connectionFailed(manager);
			}
		} else {
			// The manager's reference is cleared before the stop check, so the stop() reached
			// through connectionFailed finds no ConnectThread and goes straight to teardown.
			synchronized (manager) {
				ConnectionManager.clearConnectThread(manager);
			}
			// A stop() requested during connect() is reported here as message 5, and the socket is
			// closed instead of handed over.
			if (ConnectionManager.stopRequested) {
				cancel();
				ConnectionManager.connectionFailed(manager);
				return;
			}
			// Optional 3000 ms pause asked for by the caller, taken after the stop check and
			// before the socket is handed over.
			if (delayBeforeConnect) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			manager.connected(socket, device, manager.connectionType);
		}
	}
}
