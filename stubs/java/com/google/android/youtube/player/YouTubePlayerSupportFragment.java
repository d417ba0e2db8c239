// Stand-in for the YouTube Android player API (com.google.android.youtube.player.YouTubePlayerSupportFragment):
// a plain player in a support-v4 fragment. Its view is a TextView naming the cued video and
// whether it plays; initialize reports success later on the main thread.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Unlike the YouTube player API, initialize ignores the developer key, never reports failure and
 * always passes wasRestored false, and play only sets a flag shown as text.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

	private TextView mTextView;
	private String mVideoId;
	private boolean mPlaying;

	public static YouTubePlayerSupportFragment newInstance() {
		return new YouTubePlayerSupportFragment();
	}

	public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, new Player(), false);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mTextView = new TextView(inflater.getContext());
		showState();
		return mTextView;
	}

	@Override
	public void onDestroyView() {
		mTextView = null;
		super.onDestroyView();
	}

	private void showState() {
		if (mTextView != null && mVideoId != null) {
			mTextView.setText("Video " + mVideoId + (mPlaying ? " (speelt)" : " (klaar)"));
		}
	}

	private class Player implements YouTubePlayer {

		@Override
		public void cueVideo(String videoId) {
			mVideoId = videoId;
			mPlaying = false;
			showState();
		}

		@Override
		public void play() {
			if (mVideoId != null) {
				mPlaying = true;
				showState();
			}
		}
	}
}
