/*
 * Gives each test a launched app and lets it act as the engine. Events are queued on
 * ShadowInvizipediaLib and drained through InvzInterface, and the engine calls the app makes are
 * read back from its calls list. The shadow is reset before each test, and ExitTrap is removed
 * after it.
 */
package com.draratro.novarama.invizimalstv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import standins.ExitTrap;
import standins.Launcher;
import standins.ShadowInvizipediaLib;

/** Starts the app as a device with its expansion file would, and plays the engine's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	/**
	 * Follows the expansion file naming of main, version, package and obb, here version 1.
	 */
	static final String OBB_NAME = "main.1.com.draratro.novarama.invizimalstv.obb";

	@Before
	public void resetEngine()
	{
		ShadowInvizipediaLib.reset();
	}

	@After
	public void releaseExit()
	{
		ExitTrap.uninstall();
	}

	/** Puts the expansion file in the folder, under the storage root. */
	static File putExpansionFile(String folder) throws IOException
	{
		File file = new File(Environment.getExternalStorageDirectory(), folder + OBB_NAME);
		// Creates the folder path first, since a fresh storage root may not have it.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[] { 1 });
		return file;
	}

	/** A device with OpenGL ES 2.0 and the expansion file in its obb folder, the app resumed. */
	static ActivityController<InvizipediaActivity> start() throws IOException
	{
		Launcher.prepareDevice();
		putExpansionFile("Android/obb/com.draratro.novarama.invizimalstv/");
		// setup() takes the activity through create, start, post-create, resume and visible.
		return Robolectric.buildActivity(InvizipediaActivity.class).setup();
	}

	/** The engine queues the event, then the app drains the engine's events. */
	static void event(InvzNativeEventType type, int... data)
	{
		byte[] bytes = new byte[data.length];
		for (int i = 0; i < data.length; ++i)
			bytes[i] = (byte) data[i];
		ShadowInvizipediaLib.queueEvent(type.ordinal(), bytes);
		InvzInterface.get().executeEvents();
	}

	/** Opens the camera through CAMERA_OPEN, the camera giving a vertical view angle of 42.5. */
	static Camera openCamera()
	{
		Camera camera = CameraHolder.instance().tryOpen();
		Camera.Parameters parameters = camera.getParameters();
		// The parameter is set on the camera before the event, so the app reads 42.5 when it
		// handles CAMERA_OPEN.
		parameters.set("vertical-view-angle", "42.5");
		camera.setParameters(parameters);
		event(InvzNativeEventType.CAMERA_OPEN);
		return camera;
	}

	/** Closes the camera through CAMERA_CLOSE, and lets the kept while pass. */
	static void closeCamera()
	{
		event(InvzNativeEventType.CAMERA_CLOSE);
		// Five seconds of main-looper time run past the holder's three-second kept while, so its
		// delayed release frees the camera.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	/** Waits, running the UI thread, until the engine has had the call. */
	static void awaitCall(String call) throws InterruptedException
	{
		// Tries up to 500 rounds of idle plus a 10 ms sleep, about five seconds, for calls that
		// reach the main looper from background Bluetooth threads.
		for (int i = 0; i < 500; ++i)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowInvizipediaLib.calls.contains(call))
				return;
			Thread.sleep(10);
		}
		fail("The engine never had " + call + ": " + ShadowInvizipediaLib.calls);
	}
}
