/*
 * Static bridge to the native TVAndroid library, which loads when the class is first initialized,
 * before any of these methods can run. Java code pushes lifecycle, display, touch, key, camera and
 * Bluetooth events in through these methods, starting with onLoad. Data comes back through the
 * int-returning getters; getNetBuffer, for example, fills the given array and returns how many
 * bytes it wrote.
 */
package com.draratro.novarama.invizimalstv;

import android.content.res.AssetManager;

public class InvizipediaLib {

	static {
		// System.loadLibrary maps the name to the platform file, libTVAndroid.so on Android, and
		// throws UnsatisfiedLinkError if it cannot be loaded.
		System.loadLibrary("TVAndroid");
	}

	/**
	 * InvizipediaActivity calls this only after the OpenGL ES and expansion file checks have
	 * passed.
	 */
	public static native void onLoad(AssetManager asset_manager, String invizimals_external_path, String invizimals_internal_path, String external_path, String package_name, int version, String current_locale);

	public static native void onPause();

	public static native void onResume();

	public static native void onUpdate(float dt);

	public static native void initDisplay(int width, int height);

	public static native void onMediaPlaybackService(int msg);

	public static native void onSurfaceCreated();

	public static native void onCameraOpen(int w, int h, int bytes_per_pixel, float fov, boolean flip);

	public static native void onCameraClose();

	public static native void onCameraPreviewFrame(byte[] byte_array);

	public static native void onKeyEvent(int keyCode, int keyAction);

	public static native void jniTest(int param1);

	public static native void onTouchEvent(int action, int numPointers, float x, float y, float r);

	public static native void onTouchStateChanged();

	public static native int getNativeEvent(NativeEvent event);

	public static native int getNetMsg(NetMsg msg);

	public static native int getNetBuffer(byte[] b);

	public static native void onBluetoothOpened(boolean enabled);

	public static native void onBluetoothClosed();

	public static native void onBluetoothRegisterDevice(boolean paired, int id, String friendly_name, int type);

	public static native void onBluetoothConnected(String friendly_name);

	public static native void onBluetoothDisconnected();

	public static native void onBluetoothRecieve(byte[] b);

	public static native void render();

}
