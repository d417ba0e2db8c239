/*
 * Renders the training information page in a WebView. The content is shared through the static
 * AppConstants.trainingsInfo. When that is still null, the fragment registers as a property-change
 * listener on the AppConstants singleton, asks it to fetch, and shows a progress bar until a
 * "trainingsInfo" event arrives. Both paths end in loadTrainingsInfo, which sends every tapped
 * link to an outside app. On detach the listener is removed and any pending request is cancelled.
 */
package com.dalrevan.willemii.training;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalrevan.willemii.AppConstants;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.sitecore.SCAsyncTask;
import com.dalrevan.willemii.sitecore.SCItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class TrainingFragment extends SherlockFragment implements
		PropertyChangeListener {
	private SCItem mTrainingsInfo;
	private WebView mWebView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_training, container, false);

		mWebView = (WebView) v.findViewById(R.id.fragment_training_webview);

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();

		// A null shared value means no load has finished yet. onStart runs on every return to the
		// foreground, so a cached value is simply rendered again without a new request.
		if (AppConstants.trainingsInfo == null) {
			AppConstants.getInstance().addPropertyChangeListener(this);
			AppConstants.getInstance().updateTrainingsInfo();
			showProgressBar();
		} else {
			mTrainingsInfo = AppConstants.trainingsInfo;
			loadTrainingsInfo();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AppConstants.getInstance().removePropertyChangeListener(this);
	}

	public void showProgressBar() {
		View v = this.getView().findViewById(R.id.progressBar);
		if(v != null){
			v.setVisibility(View.VISIBLE);
		}
	}

	public void hideProgressBar() {
		View v = this.getView().findViewById(R.id.progressBar);
		if(v != null){
			v.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDetach() {
		AppConstants.getInstance().cancelTrainingsInfoRequest();
		AppConstants.getInstance().removePropertyChangeListener(this);
		super.onDetach();
	}

	@Override
	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		// Events for other properties are ignored, and the new value is read from the static field
		// rather than from the event itself.
		if (propertyChangeEvent.getPropertyName().equals("trainingsInfo")) {
			// Constants done loading trainingsinfo!
			mTrainingsInfo = AppConstants.trainingsInfo;
			hideProgressBar();
			loadTrainingsInfo();
		}
	}

	/**
	 * Needs mTrainingsInfo to be set and the view to be created first; both onStart and
	 * propertyChange call it only after assigning the field.
	 */
	public void loadTrainingsInfo() {
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every URL keeps the WebView from navigating on its own. Empty
				// URLs and "willemii", the history URL given to loadDataWithBaseURL, open nothing.
				// A link starting with "~" is prefixed with the site address and a slash before it
				// is handed to the browser.
				if(url != null && !url.equals("") && !url.equals("willemii")) {
			        String browserUrl = url;
			        if(url.startsWith("~")) {
			        	// Relative sitecore link:
			        	browserUrl = String.format("%s/%s", "http://www.club.example", url);
			        }
					
			        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
			        getActivity().startActivity(browser);
				}
		        return true;
			}
		});
		mWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// The HTML is the item's "Pagina-inhoud" field, passed through SCAsyncTask's image-tag
		// helper and wrapped with the app's CSS by AppConstants, then loaded as UTF-8 text/html.
		mWebView.loadDataWithBaseURL(
				"",
				AppConstants.wrapHtmlWithCSS(
						SCAsyncTask
								.fixImageTagsWithoutWebsitePrefix(mTrainingsInfo
										.stringForKey("Pagina-inhoud")),
						getActivity().getBaseContext()), "text/html", "UTF-8",
				"willemii");
		mWebView.reload();
	}
}
