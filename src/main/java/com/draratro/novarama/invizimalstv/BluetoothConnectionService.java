/*
 * Runs at most one listening, one dialling and one connected thread, each kept in its own field
 * and swapped under the service's lock. start() listens and connect() dials out; whichever thread
 * gets a socket first calls connected(), which stops listening and hands the socket to a
 * ConnectedThread. A failed dial or a lost link calls disconnected(), which reports the text and
 * listens again. Each thread checks its volatile canceled flag, so a socket closed on purpose is
 * not reported as lost.
 */
package com.draratro.novarama.invizimalstv;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Connects this device with one partner running the app over RFCOMM: it listens for a partner that
 * connects to us, connects to a chosen one, then reads and writes the partner's bytes. Everything
 * it reports goes through the handler with InvzBluetoothManager's message types.
 */
public class BluetoothConnectionService {

	private static final String SERVICE_NAME = "InvizipediaTV";
	/**
	 * The listening side and the dialling side both use this one record, so two devices running
	 * this code find each other by it.
	 */
	private static final UUID SERVICE_UUID = UUID.fromString("6f1c2a3e-8d4b-4f5a-9c7e-2b1d0e3f4a5c");

	// States reported with MESSAGE_STATE_CHANGE
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private final BluetoothAdapter bt_adapter;
	private final Handler handler;
	private AcceptThread accept_thread;
	private ConnectThread connect_thread;
	private ConnectedThread connected_thread;
	/**
	 * send() and AcceptThread read this under the lock, so a socket that arrives while connected
	 * is closed instead of replacing the link.
	 */
	private int state = STATE_NONE;

	public BluetoothConnectionService(Context context, Handler handler) {
		bt_adapter = BluetoothAdapter.getDefaultAdapter();
		this.handler = handler;
	}

	private synchronized void setState(int new_state) {
		state = new_state;
		// The new state goes in arg1; arg2 is -1 and unused.
		handler.obtainMessage(InvzBluetoothManager.MESSAGE_STATE_CHANGE, new_state, -1).sendToTarget();
	}

	/** Listens for a partner that connects to us. */
	public synchronized void start() {
		cancelConnecting();
		cancelConnected();

		// An accept thread that is already running is kept, so calling start() again after a loss
		// does not open a second server socket.
		if (accept_thread == null) {
			accept_thread = new AcceptThread();
			accept_thread.start();
		}
		setState(STATE_LISTEN);
	}

	/** Connects to the device, replacing any connection under way. */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		cancelConnecting();
		cancelConnected();

		// The accept thread is left running, so a partner that connects to us while we dial can
		// still win.
		connect_thread = new ConnectThread(device, secure);
		connect_thread.start();
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		// On the ConnectThread path the caller is that thread itself, so its field is only
		// dropped, not canceled.
		connect_thread = null;
		cancelConnected();
		// Listening stops once a link exists, so this service serves one partner at a time.
		cancelAccepting();

		connected_thread = new ConnectedThread(socket);
		connected_thread.start();

		// The partner's name is sent under DEVICE_NAME before the state change.
		report(InvzBluetoothManager.MESSAGE_ON_CONNECTED, InvzBluetoothManager.DEVICE_NAME, device.getName());
		setState(STATE_CONNECTED);
	}

	/** Ends every thread and socket. */
	public synchronized void stop() {
		cancelConnecting();
		cancelConnected();
		cancelAccepting();
		setState(STATE_NONE);
	}

	/** Writes the bytes to the partner; nothing happens when none is connected. */
	public void send(byte[] bytes) {
		ConnectedThread thread;
		// The lock is held only to read the state and the thread. The blocking write runs outside
		// it, so other calls are not held up.
		synchronized (this) {
			if (state != STATE_CONNECTED)
				return;
			thread = connected_thread;
		}
		thread.write(bytes);
	}

	private void cancelAccepting() {
		if (accept_thread != null) {
			accept_thread.cancel();
			accept_thread = null;
		}
	}

	private void cancelConnecting() {
		if (connect_thread != null) {
			connect_thread.cancel();
			connect_thread = null;
		}
	}

	private void cancelConnected() {
		if (connected_thread != null) {
			connected_thread.cancel();
			connected_thread = null;
		}
	}

	/** Tells the user why there is no connection, then listens again. */
	private void disconnected(String text) {
		report(InvzBluetoothManager.MESSAGE_ON_DISCONNECTED, InvzBluetoothManager.TOAST, text);
		// This runs on the thread that failed. start() then clears that thread's own field and
		// listens again.
		start();
	}

	/** Reports the message type with one string in its data, under the key. */
	private void report(int what, String key, String text) {
		Message msg = handler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putString(key, text);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Close failures are only logged, since every caller is already ending the link.
	 */
	private static void close(Closeable closeable) {
		try {
			if (closeable != null)
				closeable.close();
		} catch (IOException e) {
			LogConsole.print("BT close failed: " + e.getMessage());
		}
	}

	/** Waits for a partner that connects to us. */
	private class AcceptThread extends Thread {
		private BluetoothServerSocket server_socket;
		private volatile boolean canceled = false;

		AcceptThread() {
			try {
				// If listening fails, server_socket stays null and run() ends at once without
				// accepting.
				server_socket = bt_adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID);
			} catch (IOException e) {
				LogConsole.print("BT listen failed: " + e.getMessage());
			}
		}

		public void run() {
			try {
				while (!canceled && server_socket != null) {
					// accept() blocks until a partner connects. cancel() closes the server socket
					// to make it throw, and the canceled flag keeps that from being logged as a
					// failure.
					BluetoothSocket socket = server_socket.accept();
					synchronized (BluetoothConnectionService.this) {
						// This is checked under the lock, so a socket accepted just as a cancel
						// happens, or while a link already exists, is closed rather than taking
						// over.
						if (state == STATE_CONNECTED || canceled)
							close(socket);
						else
							connected(socket, socket.getRemoteDevice());
					}
				}
			} catch (IOException e) {
				if (!canceled)
					LogConsole.print("BT listening failed: " + e.getMessage());
			}
		}

		void cancel() {
			canceled = true;
			close(server_socket);
			interrupt();
		}
	}

	/** Connects to one device. */
	private class ConnectThread extends Thread {
		private final BluetoothDevice device;
		private final boolean secure;
		private BluetoothSocket socket;
		private volatile boolean canceled = false;

		ConnectThread(BluetoothDevice device, boolean secure) {
			this.device = device;
			this.secure = secure;
		}

		public void run() {
			try {
				// secure picks an authenticated link or an unauthenticated one to the same service
				// record.
				socket = secure ? device.createRfcommSocketToServiceRecord(SERVICE_UUID)
						: device.createInsecureRfcommSocketToServiceRecord(SERVICE_UUID);
				// connect() blocks; cancel() closes the socket from another thread to end it
				// early.
				socket.connect();
			} catch (IOException e) {
				close(socket);
				// A connect ended by cancel() is not reported, so it does not restart listening
				// over the state the canceller is setting up.
				if (!canceled)
					disconnected("Unable to connect device");
				return;
			}
			// cancel() may run between connect() returning and this block. Checking the flag under
			// the lock closes such a socket instead of reporting a link nobody wants.
			synchronized (BluetoothConnectionService.this) {
				if (canceled)
					close(socket);
				else
					connected(socket, device);
			}
		}

		void cancel() {
			canceled = true;
			close(socket);
		}
	}

	/** Reads the partner's bytes and writes ours. */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket socket;
		private volatile boolean canceled = false;

		ConnectedThread(BluetoothSocket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				InputStream in = socket.getInputStream();
				while (true) {
					// Each read gets a fresh buffer because the buffer goes to the handler as obj
					// and is read later on the handler's thread. Reusing one would let the next
					// read overwrite bytes not yet handled.
					byte[] buffer = new byte[NetMsg.max_length];
					// The byte count goes in arg1. For example, a 2-byte read into a max_length
					// buffer posts arg1 = 2, and only those first 2 bytes are meaningful.
					int bytes = in.read(buffer);
					// End of stream becomes an IOException, so a closed link and a failed read
					// share one path to disconnected().
					if (bytes < 0)
						throw new IOException("end of stream");
					handler.obtainMessage(InvzBluetoothManager.MESSAGE_READ, bytes, -1, buffer).sendToTarget();
				}
			} catch (IOException e) {
				if (!canceled)
					disconnected("Device connection was lost");
			}
		}

		void write(byte[] bytes) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write(bytes);
				// This is posted only after the write succeeded, with the same array as obj.
				handler.obtainMessage(InvzBluetoothManager.MESSAGE_SEND, -1, -1, bytes).sendToTarget();
			} catch (IOException e) {
				LogConsole.print("BT send failed: " + e.getMessage());
			}
		}

		void cancel() {
			canceled = true;
			// Closing the socket makes the blocking read() in run() throw, which ends the thread;
			// canceled keeps that from being reported as a lost connection.
			close(socket);
			interrupt();
		}
	}
}
