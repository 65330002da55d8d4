/*
 * Calls the GL view's callbacks and queues engine events directly, then checks the calls and
 * intents they produce. It also covers the preview surface going away and coming back with the
 * same camera, the video and exit events, and an unknown code that stops the drain.
 */
package com.draratro.novarama.invizimalstv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.Arrays;

import standins.ExitTrap;
import standins.Launcher;
import standins.ShadowInvizipediaLib;

public class InvizipediaViewTest extends AppTestBase
{
	@Test
	public void surfaceAndFrameCallbacksReachEngineAndFrameDrainsGalleryUpdate() throws Exception
	{
		InvizipediaActivity activity = start().get();
		InvizipediaView view = (InvizipediaView) Launcher.contentView(activity, 0);
		ShadowInvizipediaLib.calls.clear();

		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, 800, 480);
		// Advancing the main looper by 250 ms also moves the uptime clock, so the frame below
		// passes onUpdate(0.25).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		ShadowInvizipediaLib.queueEvent(InvzNativeEventType.GALLERY_UPDATE.ordinal());
		view.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();

		// getNativeEvent appears twice: once for GALLERY_UPDATE and once for the empty answer that
		// ends the drain.
		assertEquals(Arrays.asList("onSurfaceCreated()", "initDisplay(800, 480)", "onUpdate(0.25)", "render()", "getNativeEvent()", "getNativeEvent()"),
				ShadowInvizipediaLib.calls);
		// The gallery update shows up as a media-scanner broadcast for the app's folder under
		// external storage.
		Intent scan = shadowOf(activity).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("file://" + Environment.getExternalStorageDirectory() + "/Invizimals TV", scan.getDataString());
	}

	@Test
	public void touchReachesEngineForEachPointer() throws Exception
	{
		InvizipediaActivity activity = start().get();
		ShadowInvizipediaLib.calls.clear();
		// Two pointers with ids 0 and 1; coordinates left unset stay 0.
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		properties[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = 10;
		coords[1].x = 30;
		coords[1].y = 40;
		coords[1].size = 0.5f;

		// One ACTION_MOVE (2) with two pointers gives one onTouchEvent per pointer, each with
		// action 2 and count 2, then a single onTouchStateChanged.
		Launcher.contentView(activity, 0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));

		assertEquals(Arrays.asList("onTouchEvent(2, 2, 10.0, 0.0, 0.0)", "onTouchEvent(2, 2, 30.0, 40.0, 0.5)", "onTouchStateChanged()"),
				ShadowInvizipediaLib.calls);
	}

	@Test
	public void previewSurfaceDestroyedSleepsCameraAndChangedWakesTheSameCamera() throws Exception
	{
		InvizipediaActivity activity = start().get();
		Camera camera = openCamera();
		ShadowInvizipediaLib.calls.clear();

		ShadowSurfaceView.FakeSurfaceHolder holder = Launcher.previewHolder(activity);
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceDestroyed(holder);

		// Losing the preview surface closes the camera on the engine side and marks the manager
		// closed.
		assertEquals(Arrays.asList("onCameraClose()", "getNativeEvent()"), ShadowInvizipediaLib.calls);
		assertFalse(InvzInterface.get().camera_manager.opened);

		Launcher.showPreviewSurface(activity);

		assertTrue(InvzInterface.get().camera_manager.opened);
		// It is the same object, not a reopened camera, so the camera was kept open across the
		// close.
		assertSame(camera, InvzInterface.get().camera_manager.cam);
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals("getNativeEvent()", ShadowInvizipediaLib.calls.get(ShadowInvizipediaLib.calls.size() - 1));
		// Lets the kept while run out so the camera is freed.
		closeCamera();
	}

	@Test
	public void videoPlayViewsTheChannel() throws Exception
	{
		InvizipediaActivity activity = start().get();

		// VIDEO_PLAY carries four data bytes, here 0, 0, 0, 1, and opens a view intent for a
		// channel address.
		event(InvzNativeEventType.VIDEO_PLAY, 0, 0, 0, 1);

		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertTrue(video.getDataString().startsWith("http://www.youtube.com/channel/"));
	}

	@Test
	public void exitFinishesActivityAndEndsProcess() throws Exception
	{
		InvizipediaActivity activity = start().get();
		ExitTrap.install();
		try
		{
			event(InvzNativeEventType.EXIT);
		}
		catch (SecurityException expected)
		{
		}

		assertTrue(activity.isFinishing());
		assertEquals(Integer.valueOf(0), ExitTrap.status);
	}

	@Test
	public void unknownEventCodeEndsTheDrain() throws Exception
	{
		InvizipediaActivity activity = start().get();
		// values().length is one past the last event type, so it matches no known code. The
		// GALLERY_UPDATE queued after it never runs, and no broadcast goes out.
		ShadowInvizipediaLib.queueEvent(InvzNativeEventType.values().length);
		ShadowInvizipediaLib.queueEvent(InvzNativeEventType.GALLERY_UPDATE.ordinal());

		InvzInterface.get().executeEvents();

		assertTrue(shadowOf(activity).getBroadcastIntents().isEmpty());
	}
}
