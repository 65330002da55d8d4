package com.draratro.novarama.invizimalstv;

import android.util.Log;

/** This class makes it easier to print onto the console with pre-assigned tag. */
public class LogConsole
{
	/**
	 * One tag for every message, so one logcat filter shows them all.
	 */
	private static String tag = "libInvizipedia";

	/** Print the given message to the console. */
	public static void print(String msg)
	{
		Log.d(tag, msg);
	}

	/** Print the given message to the console, as a fatal error. */
	public static void print_fatal(String msg)
	{
		// Logs at error level through Log.e.
		Log.e(tag, msg);
	}

	/** Print the given message to the console, as a warning. */
	public static void print_warning(String msg)
	{
		Log.w(tag, msg);
	}

}
