/*
 * Owns the connected socket after ConnectionManager.connected(). run() loops reading into a fresh
 * 256-byte buffer and posts each chunk as handler message 2 with the byte count in arg1, while
 * write() sends bytes and echoes them as message 3. cancel() closes both streams and the socket
 * and sets the volatile flag that ends the loop.
 */
package com.dalratix.av.htcontroller.bluetooth;

import android.bluetooth.BluetoothSocket;

import com.dalratix.av.htcontroller.utils.UiUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class ConnectedThread extends Thread {
	final ConnectionManager manager;
	private InputStream inputStream;
	private OutputStream outputStream;
	private volatile boolean cancelled = false;
	private BluetoothSocket socket;

	public ConnectedThread(ConnectionManager connectionManager, BluetoothSocket socket) {
		manager = connectionManager;
		InputStream tmpIn = null;
		OutputStream tmpOut = null;
		try {
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		} catch (IOException e) {
			new StringBuilder("temp sockets not created ").append(e);
			// If the streams cannot be obtained, the fields stay null and the socket is not
			// stored.
			return;
		}
		inputStream = tmpIn;
		outputStream = tmpOut;
		this.socket = socket;
	}

	public final void cancel() {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception e) {
			}
			inputStream = null;
		}
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (Exception e) {
			}
			outputStream = null;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
			}
			socket = null;
		}
		cancelled = true;
	}

	public final void write(byte[] buffer) {
		try {
			outputStream.write(buffer);
			manager.handler.obtainMessage(3, -1, -1, buffer).sendToTarget();
			new StringBuilder("w :").append(UiUtils.toHexString(buffer, buffer.length));
		} catch (IOException e) {
			new StringBuilder("Exception during write").append(e);
		}
	}

	@Override
	public final void run() {
		while (!cancelled) {
			try {
				// A new array each pass, since the handler receives it as the message object and
				// may read it after the next read starts.
				byte[] response = new byte[256];
				int bytes = inputStream.read(response);
				manager.handler.obtainMessage(2, bytes, -1, response).sendToTarget();
				new StringBuilder("r :").append(UiUtils.toHexString(response, bytes));
			} catch (IOException e) {
				// Only a read failure while state is 3 counts as a lost link; stop() sets state 4
				// before cancel() closes the streams, so that error ends the loop without a
				// message.
				if (manager.state == 3) {
					new StringBuilder("disconnected while receiving").append(e);
					ConnectionManager.connectionLost(manager);
					return;
				}
				return;
			}
		}
	}
}
