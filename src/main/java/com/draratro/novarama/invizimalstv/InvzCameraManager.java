package com.draratro.novarama.invizimalstv;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;

import java.util.List;

/** This class manages the use of the camera of the device.*/
public class InvzCameraManager implements Camera.PreviewCallback, Camera.AutoFocusCallback
{
	/** The camera obtained from the camera holder. */
	Camera cam;

	/** Surface used by the camera to draw and interact with the preview panel. */
	SurfaceHolder mSurfaceHolder;

	/**
	 * previewing is set by startPreview and updateSurfaceHolder, and cleared by stopPreview.
	 */
	private CameraStatus camStatus = new CameraStatus();
	private final int CAM_WIDTH = 640;
	private final int CAM_HEIGHT = 480;

	private Context activity_context;

	/**
	 * Becomes true only after the native library has accepted the camera settings; every other
	 * method checks it before touching cam.
	 */
	boolean opened = false;

	/**
	 * Set only when sleep closed an open camera, so wakeUp reopens only a camera that sleep itself
	 * shut.
	 */
	boolean sleeping = false;

	/** Create the camera manager.
	 * @param context - The context of the current activity.
	 * */
	public InvzCameraManager(Context context)
	{
		activity_context = context;
	}

	/** @ignore */
	void sleep()
	{
		if (opened)
		{
			sleeping = true;
			close();
		}
	}

	/** @ignore */
	void wakeUp()
	{
		if (sleeping)
		{
			sleeping = false;
			startPreview();
		}
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera)
	{
		LogConsole.print("AutoFocus Enabled: " + success);
	}

	/** Ask for an automatic focus */
	public void autoFocus()
	{
		if (opened)
			cam.autoFocus(this);
	}

	/** Update the surface holder of the camera (e.g. when re-oriented)
	 * @ignore */
	public void updateSurfaceHolder(SurfaceHolder surface)
	{
		mSurfaceHolder = surface;

		if (opened)
		{
			try
			{
				cam.setPreviewDisplay(mSurfaceHolder);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (camStatus.previewing)
				stopPreview();

			cam.startPreview();
			camStatus.previewing = true;
		}
	}

	/** Start the camera and open it for display. */
	public boolean startPreview()
	{
		boolean result = true;

		// An existing preview is stopped first, so a second call restarts the preview instead of
		// stacking on it.
		if(camStatus.previewing)
			stopPreview();

		open();

		// open() catches its own failures and leaves opened false, which is reported here as
		// false.
		if (opened)
		{
			cam.startPreview();
			camStatus.previewing = true;
		}
		else
		{
			result = false;
		}

		return result;
	}

	/** Open the camera.
	 * @remark Properties are set to fetch desired value for the parameters of the app. */
	public void open()
	{
		if (!opened)
		{
			LogConsole.print("Opening camera");

			cam = CameraHolder.instance().tryOpen();

			try
			{
				cam.setPreviewDisplay(mSurfaceHolder);

				Camera.Parameters param = cam.getParameters();

				Camera.Size size_default = param.getPreviewSize();
				List<Camera.Size> supported_cam_sizes = param.getSupportedPreviewSizes();

				LogConsole.print("supported_cam_sizes");

				// If 640x480 is not listed, the camera's current preview size is kept.
				for (int i = 0; i < supported_cam_sizes.size(); ++i)
				{
					LogConsole.print("W:" + supported_cam_sizes.get(i).width + " H:" + supported_cam_sizes.get(i).height);

					if (supported_cam_sizes.get(i).width == CAM_WIDTH && supported_cam_sizes.get(i).height == CAM_HEIGHT)
					{
						size_default = supported_cam_sizes.get(i);
					}
				}

				LogConsole.print("Size Selected: " + size_default.width + " " + size_default.height);

				param.setPreviewSize(size_default.width, size_default.height);
				cam.setParameters(param);

				PixelFormat p_format = new PixelFormat();
				int p_format_id = param.getPreviewFormat();
				PixelFormat.getPixelFormatInfo(p_format_id, p_format);
				int pixel_size = p_format.bytesPerPixel;

				// Frames can arrive before opened is set; onPreviewFrame drops them until then.
				cam.setPreviewCallback(this);

				/* get the correct FOV, preferably from the user's preference settings */
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity_context);

				boolean cam_flip = prefs.getBoolean("pref_key_cam_flip", false);

				// FOV
				float fov;
				boolean auto_fov = prefs.getBoolean("pref_key_cam_auto_fov", true/*default to ON*/);
				// Auto mode takes the vertical angle the camera reports; otherwise the slider
				// value is used, 0 when never set.
				if (auto_fov)
				{
					fov = param.getVerticalViewAngle();
				}
				else
				{
					fov = prefs.getInt("pref_key_cam_fov_slider", 0/*default to 0*/);
				}

				InvizipediaLib.onCameraOpen(size_default.width, size_default.height, pixel_size, fov, cam_flip);
				// Set last, so an exception anywhere above leaves the camera marked closed.
				opened = true;
			}
			catch (Exception e)
			{
				LogConsole.print("Cannot open the camera");
				// The camera that was obtained is handed back, as it is not marked opened.
				CameraHolder.instance().release();
				cam = null;
			}
		}
	}

	/** Stop the camera from previewing. */
	public void stopPreview()
	{
		// cam is null before the first open and after close.
		if (cam != null && opened)
		{
			camStatus.previewing = false;
			cam.stopPreview();
		}
	}

	/** Stop the camera and release it for other apps to use. */
	public void close()
	{
		if (opened)
		{
			LogConsole.print("Closing camera");

			CameraHolder.instance().keep();
			CameraHolder.instance().release();
			cam = null;
			opened = false;
		}
	}

	/** Interface to library used to process camera frames. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		// Frames that arrive after close are not passed to the native library.
		if(opened)
			InvizipediaLib.onCameraPreviewFrame(data);
	}

}
