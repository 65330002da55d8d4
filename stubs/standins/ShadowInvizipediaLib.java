package standins;

import android.content.res.AssetManager;

import com.draratro.novarama.invizimalstv.InvizipediaLib;
import com.draratro.novarama.invizimalstv.NativeEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * Stand-in for the native engine libTVAndroid, which cannot be had here: a Robolectric shadow of
 * InvizipediaLib. It records every native call with its arguments, in order, and hands out the
 * events and outgoing messages that a caller queued on it. It has no engine behaviour of its own.
 */
@Implements(InvizipediaLib.class)
public class ShadowInvizipediaLib
{
	/** Each native call, as "name(arg, arg)", in order. */
	public static final List<String> calls = new ArrayList<String>();
	private static final Deque<NativeEvent> events = new ArrayDeque<NativeEvent>();
	private static final Deque<byte[]> net_buffers = new ArrayDeque<byte[]>();

	/** Queues an event for getNativeEvent: its code and its data bytes. */
	public static void queueEvent(int code, byte... data)
	{
		NativeEvent event = new NativeEvent();
		event.id = code;
		System.arraycopy(data, 0, event.data, 0, data.length);
		events.add(event);
	}

	/** Queues an outgoing message for getNetBuffer. */
	public static void queueNetBuffer(byte... bytes)
	{
		net_buffers.add(bytes);
	}

	@Resetter
	public static void reset()
	{
		calls.clear();
		events.clear();
		net_buffers.clear();
	}

	private static void record(String name, Object... args)
	{
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; ++i)
		{
			Object arg = args[i];
			call.append(i > 0 ? ", " : "").append(arg instanceof byte[] ? Arrays.toString((byte[]) arg) : arg);
		}
		calls.add(call.append(')').toString());
	}

	/** Stands in for System.loadLibrary("TVAndroid"). */
	@Implementation
	protected static void __staticInitializer__()
	{
	}

	@Implementation
	protected static void onLoad(AssetManager asset_manager, String invizimals_external_path, String invizimals_internal_path, String external_path, String package_name, int version, String current_locale)
	{
		record("onLoad", invizimals_external_path, invizimals_internal_path, external_path, package_name, version, current_locale);
	}

	@Implementation
	protected static void onPause()
	{
		record("onPause");
	}

	@Implementation
	protected static void onResume()
	{
		record("onResume");
	}

	@Implementation
	protected static void onUpdate(float dt)
	{
		record("onUpdate", dt);
	}

	@Implementation
	protected static void initDisplay(int width, int height)
	{
		record("initDisplay", width, height);
	}

	@Implementation
	protected static void onSurfaceCreated()
	{
		record("onSurfaceCreated");
	}

	@Implementation
	protected static void onCameraOpen(int w, int h, int bytes_per_pixel, float fov, boolean flip)
	{
		record("onCameraOpen", w, h, bytes_per_pixel, fov, flip);
	}

	@Implementation
	protected static void onCameraClose()
	{
		record("onCameraClose");
	}

	@Implementation
	protected static void onCameraPreviewFrame(byte[] byte_array)
	{
		record("onCameraPreviewFrame", byte_array);
	}

	@Implementation
	protected static void onKeyEvent(int keyCode, int keyAction)
	{
		record("onKeyEvent", keyCode, keyAction);
	}

	@Implementation
	protected static void onTouchEvent(int action, int numPointers, float x, float y, float r)
	{
		record("onTouchEvent", action, numPointers, x, y, r);
	}

	@Implementation
	protected static void onTouchStateChanged()
	{
		record("onTouchStateChanged");
	}

	/** Fills the event with the next queued one and returns its code; 0 when none is queued. */
	@Implementation
	protected static int getNativeEvent(NativeEvent event)
	{
		record("getNativeEvent");
		NativeEvent next = events.poll();
		if (next == null)
			return 0;
		event.id = next.id;
		System.arraycopy(next.data, 0, event.data, 0, next.data.length);
		return next.id;
	}

	/** Copies the next queued outgoing message into b and returns its length; 0 when none. */
	@Implementation
	protected static int getNetBuffer(byte[] b)
	{
		record("getNetBuffer");
		byte[] next = net_buffers.poll();
		if (next == null)
			return 0;
		System.arraycopy(next, 0, b, 0, next.length);
		return next.length;
	}

	@Implementation
	protected static void onBluetoothOpened(boolean enabled)
	{
		record("onBluetoothOpened", enabled);
	}

	@Implementation
	protected static void onBluetoothClosed()
	{
		record("onBluetoothClosed");
	}

	@Implementation
	protected static void onBluetoothRegisterDevice(boolean paired, int id, String friendly_name, int type)
	{
		record("onBluetoothRegisterDevice", paired, id, friendly_name, type);
	}

	@Implementation
	protected static void onBluetoothConnected(String friendly_name)
	{
		record("onBluetoothConnected", friendly_name);
	}

	@Implementation
	protected static void onBluetoothDisconnected()
	{
		record("onBluetoothDisconnected");
	}

	@Implementation
	protected static void onBluetoothRecieve(byte[] b)
	{
		record("onBluetoothRecieve", b);
	}

	@Implementation
	protected static void render()
	{
		record("render");
	}
}
