/*
 * Connects the device's Bluetooth adapter to the native side. open asks the user to enable
 * Bluetooth if needed. onBluetoothEnabled then reports bonded phones and computers to native code,
 * registers this object for discovery broadcasts and starts a BluetoothConnectionService tied to
 * mHandler. mHandler passes received bytes and connection changes on to InvizipediaLib, while
 * sendMessages pulls bytes from native code and sends them. close and onResume unregister the
 * receiver and stop the service.
 */
package com.draratro.novarama.invizimalstv;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public class InvzBluetoothManager extends BroadcastReceiver {
	
	/**
	 * Bundle key under which MESSAGE_ON_CONNECTED carries the connected device's name.
	 */
	public static final String DEVICE_NAME = "device_name";
	/**
	 * Bundle key for the text shown as a toast on MESSAGE_ON_DISCONNECTED.
	 */
	public static final String TOAST = "toast";
	// Major device class bits of phones and computers
	private static final int DISCOVERABLE_TYPES = 768;
	private static final int PHONE_CODE = 512;
	private static final int COMPUTER_CODE = 256;
	/**
	 * Seconds the local device stays visible after becomeDiscoverable.
	 */
	private static final int VISIBILITY_DURATION = 10;
	private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
	private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
	/**
	 * Request code for the enable prompt; onActivityResult turns its result into
	 * onBluetoothEnabled's argument.
	 */
	private static final int REQUEST_ENABLE_BT = 3;
	
	// Message types sent from the BluetoothConnectionService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_SEND = 3;
	public static final int MESSAGE_ON_CONNECTED = 4;
	public static final int MESSAGE_ON_DISCONNECTED = 5;
	
	/**
	 * Null on hardware without Bluetooth, since getDefaultAdapter returns null there; isAvailable
	 * tests exactly that.
	 */
	BluetoothAdapter bt_adapter = null;
	/**
	 * Created and started only in onBluetoothEnabled after a successful enable, so connect,
	 * disconnect and sendMessages depend on that having run.
	 */
	private BluetoothConnectionService bt_service = null;
	/**
	 * Unbonded devices found by the current scan; discoverDevices clears it at the start of each
	 * scan.
	 */
	ArrayList<BluetoothDevice> discovered_devices;
	/**
	 * Bonded devices as of the last onBluetoothEnabled; null before that.
	 */
	Set<BluetoothDevice> paired_devices;
	String connected_device_name;
	
	// The Handler that gets information back from the BluetoothConnectionService
    private final Handler mHandler = new Handler() {
    	
        @Override
        public void handleMessage(Message msg) {
        	LogConsole.print("BT handle message " + msg);
        	
            switch (msg.what) {
            case MESSAGE_STATE_CHANGE:
            	LogConsole.print("Bluetooth: MESSAGE_STATE_CHANGE: " + msg.arg1);
                break;
            case MESSAGE_SEND:
            	LogConsole.print("Bluetooth: MESSAGE_SEND: " + msg.arg1);
            	byte[] writeBuf = ((byte[]) msg.obj).clone();
                // construct a string from the buffer
                String writeMessage = new String(writeBuf);
                LogConsole.print("Bluetooth: SEND from " + connected_device_name + ": " + writeMessage);
                break;
            case MESSAGE_READ:
            	LogConsole.print("Bluetooth: MESSAGE_READ: " + msg.arg1);
                byte[] readBuf = (byte[]) msg.obj;
                int num_bytes = msg.arg1;
                // Copies only the first arg1 bytes, so native code gets exactly the bytes read;
                // arg1 = 4 with a larger buffer passes a 4-element array.
                byte[] readBufCut = new byte[num_bytes];
                for (int i = 0; i < num_bytes; ++i)
                	readBufCut[i] = readBuf[i];
                
                // construct a string from the valid bytes in the buffer
                String readMessage = new String(readBufCut, 0, num_bytes);
                LogConsole.print("Bluetooth: READ from " + connected_device_name + ": " + readMessage);
                
                InvizipediaLib.onBluetoothRecieve(readBufCut);
                break;
            case MESSAGE_ON_CONNECTED:
            	LogConsole.print("Bluetooth: MESSAGE_ON_CONNECTED: " + msg.arg1);
            	// save the connected device's name
                connected_device_name = msg.getData().getString(DEVICE_NAME);
                // The toast needs InvizActivityManager to have a current activity set.
                Toast.makeText(InvizActivityManager.get().getCurrentActivity().getApplicationContext(), "Connected to " + connected_device_name, Toast.LENGTH_SHORT).show();
                InvizipediaLib.onBluetoothConnected(connected_device_name);
                break;
            case MESSAGE_ON_DISCONNECTED:
            	LogConsole.print("Bluetooth: MESSAGE_ON_DISCONNECTED: " + msg.arg1);
	            Toast.makeText(InvizActivityManager.get().getCurrentActivity().getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
	            InvizipediaLib.onBluetoothDisconnected();
            	break;	
            }
        }
    };
	
	/**
	 * True from a successful onBluetoothEnabled until close or the reset in onResume; open, close,
	 * discoverDevices and becomeDiscoverable check it.
	 */
	boolean opened=false;
	
	public InvzBluetoothManager() {
		super();
		bt_adapter = BluetoothAdapter.getDefaultAdapter();
		discovered_devices = new ArrayList<BluetoothDevice>();
	}
	
	public boolean isAvailable() {
		return bt_adapter != null;
	}
	
	/**
	 * An adapter that is already enabled goes straight to onBluetoothEnabled(true). Otherwise the
	 * system prompt starts on the current activity, and its outcome returns later through
	 * onActivityResult with REQUEST_ENABLE_BT.
	 */
	public void open() {
		if (opened || !isAvailable())
			return;
		
		LogConsole.print("Opening bluetooth");
		
		if (!bt_adapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		    InvizActivityManager.get().getCurrentActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
		else // Already enabled!
			onBluetoothEnabled(true);
	}
	
	/**
	 * Treats device_id as a BluetoothDevice hashCode, searches paired_devices first and
	 * discovered_devices only if that finds no match, then connects securely to the first match.
	 * paired_devices must already have been filled by onBluetoothEnabled.
	 */
	public void connectToPartner(int device_id) {
	
		LogConsole.print("BT connect to partner " + device_id + " ?");
		
		boolean found = false;
		BluetoothDevice dev = null;
		
		if (paired_devices.size() > 0) {
			Iterator<BluetoothDevice> itr = paired_devices.iterator();
			while (itr.hasNext() && !found) {
				dev = itr.next();
				if (dev.hashCode() == device_id) {
					found=true;
					break;
				} else {
					found=false;
				}
			}
		} else
			LogConsole.print("No paired devices found!");
		
		if (discovered_devices.size() > 0) {
			if (!found) {
				for (int i=0; i < discovered_devices.size() && !found; i++) {
					dev = discovered_devices.get(i);
					if (dev.hashCode() == device_id) {
						found=true;
						break;
					} else {
						found=false;
					}
				}
			}
		} else
			LogConsole.print("No discovered devices found!");
		
		if (found) {
			LogConsole.print("BT Connecting to '" + dev.getName() +"' device");
			connect(dev, true);
		} else {
			LogConsole.print("BT Connecting failed, device '" + device_id +"' not found!");
		}
	}
	
	public synchronized void connect(BluetoothDevice target, boolean secure) {
		LogConsole.print("Connecting to " + target);
		
		// Cancel discovery because it is always consuming resources
		bt_adapter.cancelDiscovery();
		
		// Start the thread to connect with the given device
		bt_service.connect(target, secure);
	}
	
	public synchronized void disconnect() {
		LogConsole.print("Disconnecting");
		bt_service.stop();
	}

	/**
	 * unregisterReceiver runs on whatever activity InvizActivityManager holds now, so that must be
	 * the activity that registered this receiver.
	 */
	public void close() {
		if (!opened)
			return;
		
		disconnect();
		
		LogConsole.print("Closing bluetooth");

		opened=false;
		InvizActivityManager.get().getCurrentActivity().unregisterReceiver(this);
		
		InvizipediaLib.onBluetoothClosed();
	}
	
	/**
	 * Handles Bluetooth being turned off while the app was away: if the manager is still opened
	 * but the adapter is off, everything is torn down and open runs again, which shows a new
	 * enable prompt.
	 */
	public void onResume() {
		if (opened && !bt_adapter.isEnabled()) {
			// The old connection service and receiver go, as open() starts new ones.
			disconnect();
			InvizActivityManager.get().getCurrentActivity().unregisterReceiver(this);
			opened=false;	// Prevent open bluetooth from not executing
			open();
		}
	}
	
	/**
	 * Found devices arrive through onReceive; a scan already running is cancelled, so a fresh scan
	 * fills the cleared list.
	 */
	public void discoverDevices() {
		if (!opened)
			return;
		
		// Clear previous devices
		discovered_devices.clear();
		
		if (bt_adapter.isDiscovering())
			bt_adapter.cancelDiscovery();
		bt_adapter.startDiscovery();
	}
	
	public void becomeDiscoverable() {
		if (!opened)
			return;
		
		// Set local device discoverable
		Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
	    discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, VISIBILITY_DURATION);
	    InvizActivityManager.get().getCurrentActivity().startActivity(discoverableIntent);
	}
	
	/**
	 * Bonded devices are reported to native code with paired=true whatever success is. Only when
	 * success holds are the receiver registered and the connection service created.
	 */
	public void onBluetoothEnabled(boolean success) {
		paired_devices = bt_adapter.getBondedDevices();
		opened = success;
		
		LogConsole.print("Paired devices: " + paired_devices.size() );
		
		if (paired_devices.size()>0) {					
			Iterator<BluetoothDevice> itr = paired_devices.iterator();
			while (itr.hasNext()) {
				BluetoothDevice dev = itr.next();
				
				BTDevice jni_device = new BTDevice(dev);
				
				// Masking with 768 keeps only bits 256 and 512. For example, 524 masks to 512 and
				// is registered, while a type with both bits set masks to 768 and matches neither.
				if( (jni_device.type & DISCOVERABLE_TYPES) == COMPUTER_CODE || (jni_device.type &  DISCOVERABLE_TYPES) == PHONE_CODE ) {
					LogConsole.print("BTDevice '"+ jni_device.friendly_name + "' id:'" + jni_device.id + "' type:'" + jni_device.type + "'");
					InvizipediaLib.onBluetoothRegisterDevice(true, jni_device.id, jni_device.friendly_name, jni_device.type);
				}
			}
		}
		
		InvizipediaLib.onBluetoothOpened(success);
		
		if (success) {
			LogConsole.print("BT is enabled!");
			
			// Register to listen Bluetooth Discovered and Finished actions
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			InvizActivityManager.get().getCurrentActivity().registerReceiver(this, filter);
			
			// Initialize bluetooth service and handler for messages
			bt_service = new BluetoothConnectionService(InvizActivityManager.get().getCurrentActivity(), mHandler);
			bt_service.start();
		} else
			LogConsole.print("BT not enabled!");
	}

	/**
	 * Only unbonded found devices are kept and reported, with paired=false; unlike bonded ones
	 * they are not filtered by device class.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {		
		String action = intent.getAction();
		// When discovery finds a device
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // Get the BluetoothDevice object from the Intent
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                // If it's already paired, skip it, because it's been listed already
            	LogConsole.print( "Device '" + (device.getName() == null ? device.getAddress() : device.getName())  + "' found " + device.getBluetoothClass().toString() );
            	discovered_devices.add(device);
            	
            	BTDevice jni_device = new BTDevice(device);
				InvizipediaLib.onBluetoothRegisterDevice(false, jni_device.id, jni_device.friendly_name, jni_device.type);
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
        	LogConsole.print("ACTION_DISCOVERY_FINISHED!");
		}
	}
	
	private void connectDevice(Intent data, boolean secure) {
	}
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CONNECT_DEVICE_SECURE:
            if (resultCode == Activity.RESULT_OK) {
                connectDevice(data, true);
            }
            break;
        case REQUEST_CONNECT_DEVICE_INSECURE:
            if (resultCode == Activity.RESULT_OK) {
                connectDevice(data, false);
            }
            break;
        // RESULT_OK becomes onBluetoothEnabled(true); any other result, such as the user
        // declining, becomes onBluetoothEnabled(false).
        case REQUEST_ENABLE_BT:
            // When the request to enable Bluetooth returns
            onBluetoothEnabled( (resultCode == Activity.RESULT_OK) );
            break;
        }
	}
    
    /**
     * Native code fills a buffer of NetMsg.max_length bytes and returns how many it wrote. Only a
     * positive count is sent, as a copy of just that many bytes; a return of 12 sends a 12-element
     * array.
     */
    public void sendMessages() {
    	
    	LogConsole.print("Requet for net message");
    	
    	byte[] buffer = new byte[NetMsg.max_length];
    	int size = InvizipediaLib.getNetBuffer(buffer);
    	
		if (size > 0) {
        	LogConsole.print("Send buffer(" + size + " bytes): " + buffer.toString());
        	bt_service.send(Arrays.copyOf(buffer, size));
		}
	}
}
