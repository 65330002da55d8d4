package com.draratro.novarama.invizimalstv;

import java.io.Serializable;

/** Creates the message class to be transmitted and received. */
public class NetMsg implements Serializable
{
	final static int magic = 666;
	/**
	 * 4+1+4+4+4 is 17 bytes, so max_length is 17+495 = 512.
	 */
	final static int header_size = 4 + 1 + 4 + 4 + 4;
	final static int max_data_length = 495;
	final static int max_length = header_size + max_data_length;
}
