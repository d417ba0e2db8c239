package com.dalrevan.willemii.youtube;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalrevan.willemii.AppConstants;
import com.dalrevan.willemii.R;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

/** 
 * This class shows the detailed information about the selected Youtube item.
 * It shows the Youtube player itself and the text associated to the selected item
 * {@link YoutubeObject}
 * {@link YoutubeActivity} 
 */
public class YoutubeDetailFragment extends SherlockFragment
				implements YouTubePlayer.OnInitializedListener {
	
	private static String OLD_VIDEO_ID = "";
	// YouTube movie identifier.
	private static String VIDEO_ID = "";
	private YouTubePlayer player;
	private YouTubePlayerSupportFragment youtubeFragment;
	private static final String API_KEY = "YOUR_API_KEY";
	public static final String ARGS_YOUTUBE_DETAIL_PARCELABLE_KEY = "ARGS_YOUTUBE_DETAIL_ID";
	private static final int RQS_ErrorDialog = 1;
	
	/** {@inheritDoc} */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_youtube_detail, container, false);
		
		return v;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onActivityCreated(Bundle savedInstance) {
		
		super.onActivityCreated(savedInstance);
		
		// Inflating youtube player inside a support fragment.
		FragmentManager fm = getChildFragmentManager();
		// The child fragment manager restores the player fragment after a configuration change.
		// Looking it up first keeps a restored player from being replaced by a new one.
		youtubeFragment = (YouTubePlayerSupportFragment) fm.
		findFragmentById(R.id.youtube_detail_container);
		
		// Do not create a new fragment if it is already initiated.
		if (youtubeFragment == null) {
			
			youtubeFragment = YouTubePlayerSupportFragment.newInstance();
			fm.beginTransaction().replace(R.id.youtube_detail_container, youtubeFragment)
			.commit();
		}
		
		// Initializing youtube player.
		youtubeFragment.initialize(API_KEY, this);
	}
	
	/** {@inheritDoc} */
	public void onDetach() {
		
		// The reference is dropped on detach. onActivityCreated finds the player fragment again or
		// creates a new one.
		youtubeFragment = null; 
		super.onDetach();
	}
	
	/** {@inheritDoc} */
	@Override
	public void onStart() {
		
		super.onStart();
		
		// During startup, check if arguments are passed to the fragment.
		// This is the place to read parameters that are pre-inserted into the fragment.
		if (getArguments() != null) {
			// This runs after onActivityCreated, so getView() is already set for AQuery. The
			// player reads VIDEO_ID only when its initialization callback fires.
			loadYoutubeItem((YoutubeObject) getArguments().getParcelable(ARGS_YOUTUBE_DETAIL_PARCELABLE_KEY));
		}
	}
	
	/**
	 * Load the details of the YouTube item into the detail fragment view components.
	 * @param item
	 */
	public void loadYoutubeItem(YoutubeObject item) {
		
		// A null item, such as a missing extra, leaves the views and VIDEO_ID unchanged.
		if (item != null) {
			
			// VIDEO_ID is static, so it is shared by every instance. onInitializationSuccess cues
			// whichever item was loaded last.
			VIDEO_ID = item.getIdentifier();
			
			// Create an AQuery instance bound to this fragment's view
			AQuery aq = new AQuery(getView());
			
			// Load the data from the object into the components
			aq.id(R.id.youtube_detail_title).typeface(AppConstants.frutigerBoldCn).
			text(item.getTitle());
			aq.id(R.id.youtube_detail_text).typeface(AppConstants.frutigerLightCn).
			text(item.getDescription());
			aq.id(R.id.youtube_detail_date).typeface(AppConstants.frutigerLightCn).
			text(item.getDate());
		}
	}
	
	/** @see Youtube api */
	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
		
		// Errors that are not user-recoverable get no dialog, and the player stays empty.
		if (errorReason.isUserRecoverableError()) {
			
			// Show the dialog that lets the user recover from the error
			errorReason.getErrorDialog(getActivity(), RQS_ErrorDialog).show();
		}
	}

	/** @see Youtube api */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/** @see Youtube api */
	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, 
										boolean restored) {
		
		this.player = player;
		
		/** Cue the current video on a fresh start, resume playback
		 * when the player has been restored. */
		if (!restored) {
			
			// On a fresh start the video is cued but not played. A restored player continues
			// playback instead.
			player.cueVideo(VIDEO_ID);
		}
		else {
			
			player.play();
		}
	}
}
