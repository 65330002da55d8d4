package com.draratro.novarama.invizimalstv;

/** All the events that could be recognized by the C++ code. */
public enum InvzNativeEventType
{
	/** No event is required to be processed currently. */
	NO_EVENT,

	/** Request to open the camera. */
	CAMERA_OPEN,

	/** Request to close the camera. */
	CAMERA_CLOSE,

	/** Request to auto-focus the camera. */
	CAMERA_FOCUS,

	/** Request to update the InvizipediaTV gallery. */
	GALLERY_UPDATE,

	/** Turn on bluetooth. */
	BLUETOOTH_OPEN,

	/** Turn off bluetooth. */
	BLUETOOTH_CLOSE,

	/** Connect to another device. */
	BLUETOOTH_CONNECT_TO_PARTNER,

	/** Disconnect partner connection over bluetooth. */
	BLUETOOTH_STOP_PARTNER_CONNECTION,

	/** Send bluetooth messages to the partnered device. */
	BLUETOOTH_SEND_MESSAGES,

	/** Begin scanning for bluetooth devices in the area. */
	BLUETOOTH_SCAN_DEVICES,

	/** Request to Play video from online video source (YouTube). */
	VIDEO_PLAY,

	/** Close the application. */
	EXIT;

	/** Get the InvzNativeEventType based on the event_code. */
	public static InvzNativeEventType get(int event_code)
	{
		InvzNativeEventType[] values = InvzNativeEventType.values();

		InvzNativeEventType ret;

		// Codes index the constants by declaration order, so reordering changes the mapping. For
		// example, 1 gives CAMERA_OPEN, and 0, -1 and 13 give NO_EVENT.
		if (event_code > 0 && values.length > event_code)
		{
			ret = values[event_code];
		}
		else
		{
			ret = NO_EVENT;
		}

		return ret;
	}
}
