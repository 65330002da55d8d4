/*
 * Checks the settings screen and its tie to the camera. The settings menu item starts InvzSettings
 * with the camera preferences. The field-of-view slider stores a bounded value and shows it with a
 * degree sign. A camera open reads flip, automatic field of view and the slider from the default
 * shared preferences.
 */
package com.draratro.novarama.invizimalstv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standins.ShadowInvizipediaLib;

public class InvzSettingsTest extends AppTestBase
{
	@Test
	public void menuItemOpensSettingsWithTheCameraPreferences() throws Exception
	{
		InvizipediaActivity activity = start().get();

		activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.settings_title));

		// Robolectric records the started intent instead of launching it, so the settings activity
		// is built from that intent by hand.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		InvzSettings settings = Robolectric.buildActivity(InvzSettings.class, intent).setup().get();
		assertEquals("Settings", settings.getTitle());
		assertEquals("Flip camera", settings.findPreference("pref_key_cam_flip").getTitle());
		assertEquals("Automatic field of view", settings.findPreference("pref_key_cam_auto_fov").getTitle());
		assertTrue(settings.findPreference("pref_key_cam_fov_slider") instanceof SeekBarPreference);
	}

	@Test
	public void sliderPersistsItsValueWithinMinAndMax()
	{
		InvzSettings settings = Robolectric.buildActivity(InvzSettings.class).setup().get();
		View view = settings.findPreference("pref_key_cam_fov_slider").getView(null, new FrameLayout(settings));
		SeekBar seek_bar = (SeekBar) ((ViewGroup) view.findViewById(R.id.seekBarPrefBarContainer)).getChildAt(0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);

		// Progress 10 is stored and shown as 30, so the kept value is derived from the bar
		// position, not copied from it.
		seek_bar.setProgress(10);
		assertEquals(30, prefs.getInt("pref_key_cam_fov_slider", 0));
		assertEquals("30", ((TextView) view.findViewById(R.id.seekBarPrefValue)).getText().toString());
		assertEquals("°", ((TextView) view.findViewById(R.id.seekBarPrefUnitsRight)).getText().toString());

		// 500 is past the top of the bar and comes back as 90, the upper bound.
		seek_bar.setProgress(500);
		assertEquals(90, prefs.getInt("pref_key_cam_fov_slider", 0));
	}

	@Test
	public void cameraOpenTakesFieldOfViewAndFlipFromPreferences() throws Exception
	{
		// commit writes these values before start, so the open sees them. With automatic field of
		// view off, the slider's 33 is used and is recorded as the float 33.0.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_key_cam_flip", true)
				.putBoolean("pref_key_cam_auto_fov", false).putInt("pref_key_cam_fov_slider", 33).commit();
		start();

		event(InvzNativeEventType.CAMERA_OPEN);

		assertTrue(ShadowInvizipediaLib.calls.contains("onCameraOpen(640, 480, 1, 33.0, true)"));
		closeCamera();
	}
}
