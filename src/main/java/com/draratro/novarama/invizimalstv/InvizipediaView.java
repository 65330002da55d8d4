/*
 * Passes GLSurfaceView's render-thread callbacks on to InvizipediaLib. Surface creation and size
 * go straight through, each frame passes the seconds since the last frame to onUpdate before
 * render(), and touches are forwarded one pointer at a time.
 */
package com.draratro.novarama.invizimalstv;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The OpenGL ES 2.0 view the native library draws the whole app in. It is its own renderer: each
 * frame updates and renders the native side, then runs its queued events on the UI thread.
 */
public class InvizipediaView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	private long last_frame_time;

	private final Runnable execute_events = new Runnable()
	{
		public void run()
		{
			InvzInterface.get().executeEvents();
		}
	};

	public InvizipediaView(Context context)
	{
		super(context);
		// This must come before setRenderer, which starts the render thread with this client
		// version.
		setEGLContextClientVersion(2);
		setRenderer(this);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// Resets the clock so the first frame after a new surface gets only the time since
		// creation, not the time the surface was gone.
		last_frame_time = SystemClock.uptimeMillis();
		InvizipediaLib.onSurfaceCreated();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		InvizipediaLib.initDisplay(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		long now = SystemClock.uptimeMillis();
		// Converts milliseconds to seconds: a frame 250 ms after the last one passes 0.25.
		InvizipediaLib.onUpdate((now - last_frame_time) / 1000.0f);
		last_frame_time = now;

		InvizipediaLib.render();

		// The events' handlers start activities and open the camera: they run on the UI thread.
		post(execute_events);
	}

	/** Each pointer reaches the native side, then the end of the touch state change. */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int num_pointers = event.getPointerCount();
		for (int i = 0; i < num_pointers; ++i)
			InvizipediaLib.onTouchEvent(event.getActionMasked(), num_pointers, event.getX(i), event.getY(i), event.getSize(i));

		InvizipediaLib.onTouchStateChanged();
		return true;
	}
}
