package standins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.draratro.novarama.invizimalstv.InvizipediaActivity;
import com.draratro.novarama.invizimalstv.InvizipediaView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.nio.file.Files;

/**
 * The launcher, the start of the app here: a Robolectric run that plays the device's part and no
 * more. It gives the device OpenGL ES 2.0 and the Android/obb folder, copies the file named by
 * -Dobb=FILE into Download/ as a user who downloaded it would, starts InvizipediaActivity, fires
 * the surface and frame callbacks that the window and the GL thread would, presses the button of a
 * dialog that the app shows, and prints the app's log and the engine stand-in's calls.
 * Run: mvn -B -q test -Dtest=Launcher -Dobb=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	@Test
	public void start() throws Exception
	{
		ShadowLog.stream = System.out;
		prepareDevice();

		String obb = System.getProperty("obb");
		if (obb != null)
		{
			File download = new File(Environment.getExternalStorageDirectory(), "Download");
			download.mkdirs();
			Files.copy(new File(obb).toPath(), new File(download, new File(obb).getName()).toPath());
		}

		ExitTrap.install();
		try
		{
			Activity activity = Robolectric.buildActivity(InvizipediaActivity.class).setup().get();
			// The window makes the surfaces of the views that it holds.
			if (((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0)
			{
				showPreviewSurface(activity);
				drawEngineFrame(activity, 1280, 720);
			}
			// A user who sees a dialog reads it, then presses its button.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing())
			{
				System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		catch (SecurityException e)
		{
			System.out.println("The app exited with status " + ExitTrap.status);
		}
		finally
		{
			ExitTrap.uninstall();
			System.out.println("Engine calls: " + ShadowInvizipediaLib.calls);
		}
	}

	/** A device with OpenGL ES 2.0 and the Android/obb folder in its storage. */
	public static void prepareDevice()
	{
		ConfigurationInfo gles2 = new ConfigurationInfo();
		gles2.reqGlEsVersion = 0x20000;
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
		new File(Environment.getExternalStorageDirectory(), "Android/obb").mkdirs();
	}

	/** The content's views: the engine view, then the 1x1 preview surface. */
	public static SurfaceView contentView(Activity activity, int index)
	{
		return (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(index);
	}

	/** The holder of the 1x1 preview surface, whose callbacks the window calls. */
	public static ShadowSurfaceView.FakeSurfaceHolder previewHolder(Activity activity)
	{
		return shadowOf(contentView(activity, 1)).getFakeSurfaceHolder();
	}

	/** The window creates the preview surface, then gives it its size. */
	public static void showPreviewSurface(Activity activity)
	{
		ShadowSurfaceView.FakeSurfaceHolder holder = previewHolder(activity);
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
		{
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 1, 1);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The GL thread creates the engine view's surface, sizes it and draws a frame. */
	public static void drawEngineFrame(Activity activity, int width, int height)
	{
		InvizipediaView view = (InvizipediaView) contentView(activity, 0);
		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, width, height);
		view.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
