// Stand-in for the YouTube Android player API (com.google.android.youtube.player.YouTubePlayer):
// only the members YoutubeDetailFragment calls.
package com.google.android.youtube.player;

public interface YouTubePlayer {

	void cueVideo(String videoId);

	void play();

	/** Whatever hands out players; YouTubePlayerSupportFragment is one. */
	interface Provider {
	}

	interface OnInitializedListener {

		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
	}
}
