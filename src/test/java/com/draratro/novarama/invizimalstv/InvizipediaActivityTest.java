/*
 * Launches the activity under each start-up condition and checks what reaches the engine. With the
 * expansion file present it loads the engine and forwards pause, resume and the back key. A file
 * found in the storage root or in Download is first moved into the obb folder. With no file, or no
 * OpenGL ES 2.0, a dialog appears whose button ends the process.
 */
package com.draratro.novarama.invizimalstv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

import standins.ExitTrap;
import standins.Launcher;
import standins.ShadowInvizipediaLib;

public class InvizipediaActivityTest extends AppTestBase
{
	@Test
	public void startsEngineWithExpansionFileAndPassesPauseAndResume() throws Exception
	{
		ActivityController<InvizipediaActivity> controller = start();
		InvizipediaActivity activity = controller.get();

		String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
		// onLoad gets an app folder under external storage, the same folder under the internal
		// files dir, the storage root, the package name, 1 and en, and onResume follows.
		assertEquals(Arrays.asList("onLoad(" + storage + "/Invizimals TV, " + activity.getFilesDir().getAbsolutePath()
				+ "/Invizimals TV, " + storage + ", com.draratro.novarama.invizimalstv, 1, en)", "onResume()"), ShadowInvizipediaLib.calls);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(activity, InvizActivityManager.get().getCurrentActivity());
		assertNotNull(InvzInterface.get().camera_manager);
		assertNotNull(InvzInterface.get().bluetooth_manager);
		assertNotNull(InvzInterface.get().video_manager);

		// Cleared so that only the lifecycle calls below are compared.
		ShadowInvizipediaLib.calls.clear();
		controller.pause().resume();
		assertEquals(Arrays.asList("onPause()", "onResume()"), ShadowInvizipediaLib.calls);
	}

	@Test
	public void movesExpansionFileFromStorageRootOrDownloadIntoObbFolder() throws Exception
	{
		Launcher.prepareDevice();
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.draratro.novarama.invizimalstv/" + OBB_NAME);
		for (String folder : new String[] { "", "Download/" })
		{
			File file = putExpansionFile(folder);
			Robolectric.buildActivity(InvizipediaActivity.class).setup();

			// The file has left its first place and now sits in the obb folder; deleting it there
			// resets the device for the next round.
			assertFalse(file.exists());
			assertTrue(obb.delete());
		}
		// The engine loaded once per round.
		assertEquals(2, ShadowInvizipediaLib.calls.stream().filter(call -> call.startsWith("onLoad(")).count());
	}

	@Test
	public void withoutExpansionFileShowsDownloadDialogWhoseButtonEndsTheProcess() throws Exception
	{
		Launcher.prepareDevice();
		ExitTrap.install();
		InvizipediaActivity activity = Robolectric.buildActivity(InvizipediaActivity.class).setup().get();

		assertNull(ExitTrap.status);
		assertEquals("Download needed", shadowTitle());
		// No view is set, and the engine is never loaded while the dialog is up.
		assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
		assertFalse(ShadowInvizipediaLib.calls.toString().contains("onLoad("));
		assertEquals(Integer.valueOf(0), pressDialogButton());
	}

	@Test
	public void withoutGles2ShowsDialogWhoseButtonEndsTheProcess() throws Exception
	{
		putExpansionFile("Android/obb/com.draratro.novarama.invizimalstv/");
		// Unlike start(), this skips Launcher.prepareDevice, which leaves the device without
		// OpenGL ES 2.0.
		Robolectric.buildActivity(InvizipediaActivity.class).setup();
		assertEquals("OpenGL ES 2.0 needed", shadowTitle());

		// Installed only after the dialog is up, just before the button is pressed.
		ExitTrap.install();
		assertEquals(Integer.valueOf(0), pressDialogButton());
	}

	@Test
	public void backKeyReachesEngineDownOnFirstPressAndUpWhenTracked() throws Exception
	{
		InvizipediaActivity activity = start().get();
		ShadowInvizipediaLib.calls.clear();

		// An up with no down before it is ignored.
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		// Repeat count 1 makes this an auto-repeat, which is not passed on. Only the first down
		// reaches the engine, as onKeyEvent(4, 0), where 4 is KEYCODE_BACK and 0 is ACTION_DOWN.
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
		// The up after a tracked down arrives as onKeyEvent(4, 1), where 1 is ACTION_UP.
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));

		assertEquals(Arrays.asList("onKeyEvent(4, 0)", "onKeyEvent(4, 1)"), ShadowInvizipediaLib.calls);
	}

	/** The user presses the dialog's button; returns the status the process ends with. */
	private static Integer pressDialogButton()
	{
		try
		{
			// Ending the process surfaces here as a SecurityException, which the test expects and
			// ignores.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs what the click posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
		}
		catch (SecurityException expected)
		{
		}
		return ExitTrap.status;
	}

	private static String shadowTitle()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getTitle().toString();
	}
}
