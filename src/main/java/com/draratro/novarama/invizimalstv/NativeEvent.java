package com.draratro.novarama.invizimalstv;

import java.nio.ByteBuffer;

/** Identifies events that require handling by the C++ code. */
public class NativeEvent
{
	final static int max_data_length = 32;
	/**
	 * 4 bytes of id plus 32 data bytes gives 36.
	 */
	final static int max_length = 4 + max_data_length;

	/** Unique id to identify an event. */
	public int id;
	/** Store the event.*/
	public byte[] data = new byte[max_data_length];

	/** Makes it easier to visualize and print out the event's data. */
	public void dump()
	{
		LogConsole.print("--------- Dumping NativeEvent ---------");
		LogConsole.print("id: " + id);
		String value = new String(data);
		LogConsole.print("data: " + value);
	}

	/** Extracts event's data.
	 @param idx - Starting position of the event in the array storing the event.
	 @return The event.*/
	public int getInt(int idx)
	{
		// ByteBuffer is big-endian by default, so bytes 00 00 01 02 give 258. idx above 28 throws
		// ArrayIndexOutOfBoundsException.
		ByteBuffer bb = ByteBuffer.allocate(4);
		for (int i = idx; i < idx + 4; ++i)
		{
			bb.put(data[i]);
		}
		return bb.getInt(0);
	}
}
