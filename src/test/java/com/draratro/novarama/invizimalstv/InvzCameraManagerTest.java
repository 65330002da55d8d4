package com.draratro.novarama.invizimalstv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

import standins.ShadowInvizipediaLib;

public class InvzCameraManagerTest extends AppTestBase
{
	@Test
	public void cameraEventsOpenFocusAndCloseTheCamera() throws Exception
	{
		InvizipediaActivity activity = start().get();

		Camera camera = openCamera();

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(640, camera.getParameters().getPreviewSize().width);
		assertEquals(480, camera.getParameters().getPreviewSize().height);
		assertTrue(ShadowInvizipediaLib.calls.contains("onCameraOpen(640, 480, 1, 42.5, false)"));
		assertTrue(shadowOf(camera).isPreviewing());
		shadowOf(camera).invokePreviewCallback(new byte[] { 1, 2 });
		assertTrue(ShadowInvizipediaLib.calls.contains("onCameraPreviewFrame([1, 2])"));

		event(InvzNativeEventType.CAMERA_FOCUS);
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());

		event(InvzNativeEventType.CAMERA_CLOSE);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		// Frames that arrive after close must not reach the engine, even though the camera is not
		// yet released.
		shadowOf(camera).invokePreviewCallback(new byte[] { 3 });
		assertFalse(ShadowInvizipediaLib.calls.contains("onCameraPreviewFrame([3])"));
		// Release waits: the camera is still held after 1 s and is released once 5 s in all have
		// passed on the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(shadowOf(camera).isReleased());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void focusBeforeOpenIsIgnoredAndAFailedOpenHandsTheCameraBack() throws Exception
	{
		start();
		event(InvzNativeEventType.CAMERA_FOCUS);

		// The camera gives no vertical view angle, so the automatic field of view fails the open.
		Camera camera = CameraHolder.instance().tryOpen();
		event(InvzNativeEventType.CAMERA_OPEN);
		// The whole list is searched as text, so an onCameraOpen call with any arguments fails the
		// test.
		assertFalse(ShadowInvizipediaLib.calls.toString().contains("onCameraOpen("));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(shadowOf(camera).isReleased());
	}
}
