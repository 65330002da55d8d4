/*
 * Copies the device's hash code, display name and class into plain fields when it is constructed,
 * so later changes to the device are not seen here.
 */
package com.draratro.novarama.invizimalstv;

import android.bluetooth.BluetoothDevice;

/** A Bluetooth device as the native side knows it. */
public class BTDevice
{
	/** The number the native side gives back to connect to this device: its hashCode(). */
	public int id;
	/** The device's name, or its address where it has none. */
	public String friendly_name;
	/** The device class. */
	public int type;

	public BTDevice(BluetoothDevice device)
	{
		id = device.hashCode();
		friendly_name = device.getName() == null ? device.getAddress() : device.getName();
		// Major and minor class together, as getDeviceClass gives them.
		type = device.getBluetoothClass().getDeviceClass();
	}
}
