/*
 * Runs the startup in onCreate in a fixed order: lay out the two surfaces, read the package
 * version, require OpenGL ES 2.0, find the main expansion file, then hand paths, version and
 * language to InvizipediaLib.onLoad. After that, the tiny Preview surface's callbacks wake and
 * sleep the camera manager and resume or pause app_view. The activity's own onPause and onResume
 * only notify the native side. Back key presses, activity results and the settings menu are routed
 * onward from here.
 */
package com.draratro.novarama.invizimalstv;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.File;

/**
 * Entry activity. It stacks the native-driven InvizipediaView over a tiny preview surface, checks
 * the device and the expansion file, then starts the native library. If the expansion file cannot
 * be found or moved into place, the app does not start, and the button of the dialog that says so
 * ends the process.
 */
public class InvizipediaActivity extends Activity {
	private static final String LOG_TAG = "InvizipediaActivity";

	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	/**
	 * Folder name appended to the external storage root (the public data folder, the onLoad path,
	 * the media scan) and to the internal files directory.
	 */
	private static final String invizimals_TCG_path = "/Invizimals TV";

	private static final String obb_path = "/Android/obb";

	private Preview previewSurface;
	private SurfaceHolder mSurfaceHolder = null;
	/**
	 * Content-wrapping layout with negative top and bottom margins, used only to add the preview
	 * surface.
	 */
	FrameLayout.LayoutParams params;

	InvizipediaView app_view;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		LogConsole.print("onCreate");

		Context context = getApplication();

		// We create a preview surface to aid us in the Wake-Up status of the
		// app.
		previewSurface = new Preview(this);
		previewSurface.setZOrderOnTop(false);

		app_view = new InvizipediaView(context);
		// Puts app_view's surface above the window and above the preview surface, so the preview
		// does not draw over the app.
		app_view.setZOrderOnTop(true);

		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = -1;
		params.bottomMargin = -1;

		setContentView(app_view);

		// The preview joins app_view in the same content frame; its onMeasure reports 1x1 whatever
		// these params ask for.
		addContentView(previewSurface, params);

		// Verify installed application
		int version = 1;
		// versionCode names the expansion file below; if the lookup throws, version stays 1 and
		// the file sought becomes main.1.<package>.obb.
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionCode;
		} catch (Exception e) {
			showDialog(getResources().getString(R.string.gles2_error_title), getResources().getString(R.string.gles2_error_text),
					getResources().getString(R.string.need_download_button));
		}

		// Check if OpenGL ES 2.0 is available
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		try {
			// reqGlEsVersion holds the major version in its upper 16 bits and the minor version in
			// its lower 16 bits, so 0x20000 is 2.0 and a device reporting 0x30000 (3.0) also
			// passes.
			boolean supportsEs20 = configurationInfo.reqGlEsVersion >= 0x20000;
			if (!supportsEs20)
				throw new Exception();
		} catch (Exception e) {
			showDialog(getResources().getString(R.string.gles2_error_title), getResources().getString(R.string.gles2_error_text),
					getResources().getString(R.string.need_download_button));
			// The app does not start: its views get no surface behind the dialog.
			((ViewGroup) app_view.getParent()).removeAllViews();
			// Returning here skips the expansion file check, so onLoad is not called for this
			// instance.
			return;
		}

		// With versionCode 5 the full path becomes <external
		// storage>/Android/obb/com.draratro.novarama.invizimalstv/main.5.com.draratro.novarama.invizimalstv.obb.
		String obb_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + getPackageName() + "/";
		String obb_file_name = "main." + version + "." + getPackageName() + ".obb";

		boolean success = false;
		boolean file_found = false;

		File file = new File(obb_path + obb_file_name);

		LogConsole.print("obb_path 1:" + obb_path);

		// A file already in the obb folder is used where it is; otherwise the storage root and
		// then Download are tried, and the first one found is moved in.
		if (file.exists()) {
			success = true;
		} else {
			// Check in root directory
			String obb_path_root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

			LogConsole.print("obb_path root:" + obb_path_root);

			File file1 = new File(obb_path_root + obb_file_name);
			if (!file1.exists()) {
				String obb_path_download = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/";

				LogConsole.print("obb_path download:" + obb_path_download);

				// Check in download directory
				file1 = new File(obb_path_download + obb_file_name);
				if (!file1.exists()) {
					success = false;

					LogConsole.print("file not found!!");
				} else {
					LogConsole.print("file found in download directory");
					file_found = true;
				}
			} else {
				LogConsole.print("file found in root directory");
				file_found = true;
			}

			// Move file to the corrected directory
			if (file_found) {
				LogConsole.print("Creating obb directory");

				success = true;
				// File.mkdir creates only the last level, so if <external storage>/Android/obb is
				// absent, success turns false and the file stays where it was found.
				File folder = new File(obb_path);

				LogConsole.print("creating dir");
				if (!folder.exists()) {
					LogConsole.print("Directory doesnt exists, creating it");
					success = folder.mkdir();
				} else {
					LogConsole.print("Directory already exists");
				}

				LogConsole.print("Trying to copy file");
				if (success) {
					LogConsole.print("dir created correctly");
					// renameTo moves rather than copies, so on success the file is gone from root
					// or Download; its boolean result decides success.
					success = file1.renameTo(new File(obb_path + obb_file_name));
				} else {
					LogConsole.print("error creating directory");
					success = false;
				}
			}
		}

		// Say goodbye if error previous to glsurfaceview
		if (!success) {
			LogConsole.print("No success!");
			showDialog(getResources().getString(R.string.need_download_title), getResources().getString(R.string.need_download_text), getResources().getString(R.string.need_download_button));
			// The dialog's button ends the process; until then the app's views get no surface.
			((ViewGroup) app_view.getParent()).removeAllViews();
		}

		else {
			LogConsole.print("Everything ok. Starting app!");
			File path = Environment.getExternalStoragePublicDirectory(invizimals_TCG_path);
			path.mkdir();

			// This is a two-letter language code such as "en", passed to the native side as
			// current_locale.
			String locale = context.getResources().getConfiguration().locale.getLanguage();

			AssetManager asset_manager = getAssets();
			// Arguments in order: the asset manager, the public data folder, the same folder name
			// under the private files directory, the storage root, the package name, versionCode
			// and the language.
			InvizipediaLib.onLoad(asset_manager, Environment.getExternalStorageDirectory().getAbsolutePath() + invizimals_TCG_path,
					getFilesDir().getAbsolutePath() + invizimals_TCG_path, Environment.getExternalStorageDirectory().getAbsolutePath(), getPackageName(), version, locale);

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// InvzBluetoothManager reaches this activity through InvizActivityManager to start
			// intents and register its receiver, so this has to be set before any of its calls.
			InvizActivityManager.get().setCurrentActivity(this);

			InvzInterface.get().init(this);
		}
	}

	/**
	 * Only the back key is taken over. Its first down (repeat count 0) starts tracking and goes to
	 * native code, and the up goes to native code only if it is tracked and not canceled. Repeated
	 * downs, untracked or canceled ups and all other keys fall through to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				app_view.getKeyDispatcherState().startTracking(event, this);
				InvizipediaLib.onKeyEvent(event.getKeyCode(), event.getAction());
				return true;
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				app_view.getKeyDispatcherState().handleUpEvent(event);
				if (event.isTracking() && !event.isCanceled()) {
					InvizipediaLib.onKeyEvent(event.getKeyCode(), event.getAction());
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onPause() {
		LogConsole.print("onPause");
		InvizipediaLib.onPause();
		super.onPause();
	}

	/**
	 * app_view and the camera are not resumed here but in the preview's surfaceChanged.
	 */
	@Override
	protected void onResume() {
		LogConsole.print("onResume");
		InvizipediaLib.onResume();
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Results of requests started on this activity, such as the Bluetooth enable prompt from
	 * InvzBluetoothManager.open, arrive here and go to InvzInterface; super is not called.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogConsole.print("onActivityResult " + resultCode);

		InvzInterface.get().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.settings_title:

			Intent settings_window = new Intent(this, InvzSettings.class);
			startActivity(settings_window);
			ret = true;
			break;
		}

		return ret;
	}

	/**
	 * One-pixel surface whose lifecycle drives the camera manager and app_view: a changed surface
	 * wakes the camera with the new holder and resumes, and a destroyed one closes the camera and
	 * pauses.
	 */
	class Preview extends SurfaceView implements SurfaceHolder.Callback {
		SurfaceHolder mHolder;
		private int w, h;

		Preview(Context context) {
			super(context);

			// Install a SurfaceHolder.Callback so we get notified when the
			// underlying surface is created and destroyed.
			mHolder = getHolder();
			mHolder.addCallback(this);
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		public void surfaceCreated(SurfaceHolder holder) {
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			InvizipediaLib.onCameraClose();

			mSurfaceHolder = null;

			InvzInterface.get().camera_manager.sleep();
			app_view.onPause();
			InvzInterface.get().executeEvents();
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			this.w = w;
			this.h = h;

			// On each size or format change, the new holder is handed to the camera manager before
			// it is woken.
			mSurfaceHolder = holder;

			InvzInterface.get().camera_manager.updateSurfaceHolder(mSurfaceHolder);
			InvzInterface.get().camera_manager.wakeUp();

			app_view.onResume();
			InvzInterface.get().onResume();

			InvzInterface.get().executeEvents();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Ignores the layout specs and asks for one pixel, so the surface exists for the
			// camera without covering the app.
			setMeasuredDimension(1, 1);
		}

	}

	/**
	 * Every caller passes title, text and button label from string resources; the single button's
	 * click exits with status 0.
	 */
	public void showDialog(String title, String text, String button) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(text);
		alertDialog.setButton(button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		});
		alertDialog.show();
	}

	public void updateGallery() {
		this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory() + invizimals_TCG_path)));
	}

}
