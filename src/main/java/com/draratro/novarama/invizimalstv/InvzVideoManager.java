package com.draratro.novarama.invizimalstv;

import android.content.Intent;
import android.net.Uri;

/** Manages and handles video playing using an external source (e.g. YouTube).*/
public class InvzVideoManager
{
	public void playVideo(int video_id)
	{
		// The current activity starts the view intent, and the URL opens in whichever app handles
		// ACTION_VIEW.
		InvizActivityManager.get().getCurrentActivity().
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/channel/UCmczYgWCtCEQ_t8gUMDpjKg?feature=mhee")));
	}

	private static final String youtubeLink = "http://www.youtube.com/watch?v=";

	private static final String[] videoIDs = {"cf36l5P8rWg", "cxLG2wtE7TM", };
}
