/*
 * Plays the engine's Bluetooth events against Robolectric's Bluetooth shadows: the enable request
 * refused and then granted, scanning for unpaired devices, dialling a paired partner by its id,
 * trading bytes until the link drops, and accepting a partner that dials in. Connection results
 * come from the service's threads through the main looper, so those steps wait with awaitCall.
 */
package com.draratro.novarama.invizimalstv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standins.ShadowInvizipediaLib;

public class InvzBluetoothManagerTest extends AppTestBase
{
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	@After
	public void closeBluetooth()
	{
		// Closes Bluetooth after each test, so the service's threads and sockets do not carry over
		// into the next one.
		InvzInterface.get().bluetooth_manager.close();
	}

	private static BluetoothDevice device(String address, String name, int device_class)
	{
		// Each device gets an address, a name and a class. The class is written in hex here and
		// appears in decimal in the engine calls: 0x20C as 524 and 0x104 as 260.
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBluetoothClass(new BluetoothClass(device_class));
		return device;
	}

	/** BLUETOOTH_CONNECT_TO_PARTNER with the device id, as the engine gives it. */
	private static void connectToPartner(int id)
	{
		// The id is split big-endian into four bytes, each masked to 0–255 for event(); for
		// example, an id of 0x01020304 sends 1, 2, 3, 4.
		byte[] data = ByteBuffer.allocate(4).putInt(id).array();
		event(InvzNativeEventType.BLUETOOTH_CONNECT_TO_PARTNER, data[0] & 0xff, data[1] & 0xff, data[2] & 0xff, data[3] & 0xff);
	}

	@Test
	public void openAsksToEnableBluetoothThenRegistersPairedPhonesAndComputers() throws Exception
	{
		InvizipediaActivity activity = start().get();
		BluetoothDevice phone = device("00:11:22:33:44:01", "Phone", 0x20C);
		BluetoothDevice computer = device("00:11:22:33:44:02", "Computer", 0x104);
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(phone, computer, device("00:11:22:33:44:03", "Headset", 0x404))));
		// Bluetooth is off, so BLUETOOTH_OPEN has to ask the user to turn it on.
		shadowOf(adapter).setEnabled(false);

		event(InvzNativeEventType.BLUETOOTH_OPEN);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		// Refusing the request reports onBluetoothOpened(false).
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertTrue(ShadowInvizipediaLib.calls.contains("onBluetoothOpened(false)"));

		ShadowInvizipediaLib.calls.clear();
		event(InvzNativeEventType.BLUETOOTH_OPEN);
		// Enabled before the OK result arrives, as it would be once the user agreed.
		shadowOf(adapter).setEnabled(true);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

		List<String> calls = ShadowInvizipediaLib.calls;
		assertTrue(calls.contains("onBluetoothRegisterDevice(true, " + phone.hashCode() + ", Phone, 524)"));
		assertTrue(calls.contains("onBluetoothRegisterDevice(true, " + computer.hashCode() + ", Computer, 260)"));
		// Only phones and computers are registered; the 0x404 headset is skipped even though it is
		// paired.
		assertFalse(calls.toString().contains("Headset"));
		assertEquals("onBluetoothOpened(true)", calls.get(calls.size() - 1));
	}

	@Test
	public void scanAsksToBeDiscoverableAndRegistersFoundUnpairedDevices() throws Exception
	{
		InvizipediaActivity activity = start().get();
		shadowOf(adapter).setEnabled(true);
		event(InvzNativeEventType.BLUETOOTH_OPEN);

		event(InvzNativeEventType.BLUETOOTH_SCAN_DEVICES);

		Intent discoverable = shadowOf(activity).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
		// The device is made discoverable for 10 seconds, and discovery itself has started.
		assertEquals(10, discoverable.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
		assertTrue(adapter.isDiscovering());

		BluetoothDevice found = device("00:11:22:33:44:04", "Found", 0x20C);
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		// The found broadcast is delivered on the main looper, and the device registers with false
		// because it is not paired.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowInvizipediaLib.calls.contains("onBluetoothRegisterDevice(false, " + found.hashCode() + ", Found, 524)"));
	}

	@Test
	public void connectsToPartnerSendsAndReceivesUntilTheConnectionIsLost() throws Exception
	{
		start();
		BluetoothDevice partner = device("00:11:22:33:44:05", "Partner", 0x20C);
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(partner)));
		shadowOf(adapter).setEnabled(true);
		event(InvzNativeEventType.BLUETOOTH_OPEN);

		// An id that matches no known device only logs a not-found line.
		connectToPartner(partner.hashCode() + 1);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("libInvizipedia");
		assertTrue(logs.get(logs.size() - 1).msg.endsWith("not found!"));

		connectToPartner(partner.hashCode());
		// ConnectThread connects on its own thread and the result comes back through the main
		// looper, so the test waits.
		awaitCall("onBluetoothConnected(Partner)");
		assertEquals("Connected to Partner", ShadowToast.getTextOfLatestToast());

		// The test takes the partner's socket to read what the app wrote and to feed it bytes.
		BluetoothSocket socket = partner.createRfcommSocketToServiceRecord(null);
		ShadowInvizipediaLib.queueNetBuffer((byte) 7, (byte) 8);
		// The queued net buffer of 7 and 8 goes to the partner as exactly those two bytes.
		event(InvzNativeEventType.BLUETOOTH_SEND_MESSAGES);
		byte[] sent = new byte[512];
		assertEquals(2, shadowOf(socket).getOutputStreamSink().read(sent));
		assertEquals(7, sent[0]);
		assertEquals(8, sent[1]);

		shadowOf(socket).getInputStreamFeeder().write(new byte[] { 1, 2 });
		// Bytes fed to the socket are read by ConnectedThread and reach the engine as one receive
		// call.
		awaitCall("onBluetoothRecieve([1, 2])");

		// Closing the feed ends the stream: the read returns -1, ConnectedThread reports the loss,
		// and the service listens again.
		shadowOf(socket).getInputStreamFeeder().close();
		awaitCall("onBluetoothDisconnected()");
		assertEquals("Device connection was lost", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void acceptsPartnerThatConnectsToUsAndCloseEndsTheConnection() throws Exception
	{
		start();
		shadowOf(adapter).setEnabled(true);
		event(InvzNativeEventType.BLUETOOTH_OPEN);
		// Reaches the listening server socket through the manager's and the service's private
		// fields.
		Object service = ReflectionHelpers.getField(InvzInterface.get().bluetooth_manager, "bt_service");
		BluetoothServerSocket server = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "accept_thread"), "server_socket");

		// The shadow server socket hands AcceptThread a connected socket from Visitor, as if that
		// device had dialled in.
		BluetoothSocket socket = shadowOf(server).deviceConnected(device("00:11:22:33:44:06", "Visitor", 0x20C));
		awaitCall("onBluetoothConnected(Visitor)");

		event(InvzNativeEventType.BLUETOOTH_CLOSE);
		assertTrue(ShadowInvizipediaLib.calls.contains("onBluetoothClosed()"));
		// BLUETOOTH_CLOSE also closes the accepted socket.
		assertFalse(socket.isConnected());
	}
}
