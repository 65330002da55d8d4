/*
 * Inflates the whole screen from the preferences XML resource, whose entries PreferenceActivity
 * saves in the app's default shared preferences.
 */
package com.draratro.novarama.invizimalstv;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The settings screen: the camera preferences that InvzCameraManager reads. */
public class InvzSettings extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
