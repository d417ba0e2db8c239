// Stand-in for the YouTube Android player API (com.google.android.youtube.player.YouTubeInitializationResult):
// only the members YoutubeDetailFragment calls. The stand-in player never fails to initialize.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
	SUCCESS;

	/**
	 * Always false; the real enum has error values for which this is true.
	 */
	public boolean isUserRecoverableError() {
		return false;
	}

	public Dialog getErrorDialog(Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage(name()).create();
	}
}
