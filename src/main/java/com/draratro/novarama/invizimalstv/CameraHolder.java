/*
 * Shares one Camera between callers. tryOpen marks it in use; release frees it at once, or, after
 * keep(), posts a check to the main thread at the kept deadline that frees the camera only if
 * nobody reopened it in the meantime.
 */
package com.draratro.novarama.invizimalstv;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The one holder of the device's camera. A release after keep() leaves the camera open for a
 * short while, so that a tryOpen soon after gets the same camera without reopening it.
 */
public class CameraHolder
{
	private static CameraHolder INSTANCE = new CameraHolder();
	private static final long KEEP_TIME_MS = 3000;

	private Camera camera = null;
	private boolean in_use = false;
	private long keep_until = 0;
	/**
	 * Delayed releases run on the main looper, whatever thread called release().
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable delayed_release = new Runnable()
	{
		public void run()
		{
			synchronized (CameraHolder.this)
			{
				// Both checks are needed: a tryOpen may have reused the camera, or a later keep()
				// may have pushed the deadline out.
				if (!in_use && SystemClock.uptimeMillis() >= keep_until)
					releaseCamera();
			}
		}
	};

	/** Get the single instance of the holder. */
	public static CameraHolder instance()
	{
		return INSTANCE;
	}

	/** Returns the open camera, opening it when none is open; null when it cannot be opened. */
	public synchronized Camera tryOpen()
	{
		if (camera == null)
		{
			try
			{
				camera = Camera.open();
			}
			catch (RuntimeException e)
			{
				LogConsole.print("Camera.open failed: " + e.getMessage());
			}
		}
		in_use = camera != null;
		return camera;
	}

	/** Asks that the next release leave the camera open for a short while. */
	public synchronized void keep()
	{
		keep_until = SystemClock.uptimeMillis() + KEEP_TIME_MS;
	}

	/** Frees the camera now, or once the kept while has passed and nobody opened it again. */
	public synchronized void release()
	{
		in_use = false;
		// For example, keep() at 1000 ms sets keep_until to 4000, and release() at 2000 posts the
		// check for 4000. A tryOpen at 3000 sets in_use, so that check leaves the camera open.
		if (SystemClock.uptimeMillis() >= keep_until)
			releaseCamera();
		else
			handler.postAtTime(delayed_release, keep_until);
	}

	private void releaseCamera()
	{
		if (camera != null)
		{
			camera.release();
			camera = null;
		}
	}
}
