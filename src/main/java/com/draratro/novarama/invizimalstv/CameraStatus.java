package com.draratro.novarama.invizimalstv;

/** The state of the camera's preview. */
public class CameraStatus
{
	/** True from startPreview until stopPreview. */
	public boolean previewing = false;
}
