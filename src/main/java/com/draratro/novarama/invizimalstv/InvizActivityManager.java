/*
 * One static instance holds the reference, and nothing here clears it, so it keeps the last
 * activity that was set.
 */
package com.draratro.novarama.invizimalstv;

import android.app.Activity;

/** Keeps the activity that is running now, for the managers that start intents through it. */
public class InvizActivityManager
{
	private static InvizActivityManager INSTANCE = new InvizActivityManager();

	/**
	 * Null until setCurrentActivity is first called.
	 */
	private Activity current_activity;

	/** Get the single instance of the manager. */
	public static InvizActivityManager get()
	{
		return INSTANCE;
	}

	public void setCurrentActivity(Activity activity)
	{
		current_activity = activity;
	}

	public Activity getCurrentActivity()
	{
		return current_activity;
	}
}
