/*
 * Shows the stadium page, kept in a shared static field, inside a WebView. If that field is empty
 * on start, the fragment registers as a property listener on the shared instance, asks for a fetch
 * and shows the spinner. The "stadionInfo" change then stores the item, hides the spinner and
 * renders it. Detaching cancels the pending fetch and unregisters the listener.
 */
package com.dalrevan.willemii.stadion;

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

public class StadionFragment  extends SherlockFragment implements PropertyChangeListener  {


	private WebView mWebView;
	private SCItem mStadionInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_stadion, container, false);

		mWebView = (WebView) v.findViewById(R.id.fragment_stadion_webview);

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();

		if (AppConstants.stadionInfo == null) {
			// The listener is registered before the fetch is requested, so the change event fired
			// for that fetch can reach this fragment.
			AppConstants.getInstance().addPropertyChangeListener(this);
			AppConstants.getInstance().updateStadionInfo();
			showProgressBar();
		}
		else {
			mStadionInfo = AppConstants.stadionInfo;
			loadStadionInfo();
		}
	}

		

	public void onDestroyView () {
		super.onDestroyView();
		AppConstants.getInstance().removePropertyChangeListener(this);
	}

	public void showProgressBar() {
		View v = this.getView().findViewById(R.id.progressBar);
		if (v != null) 
			v.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar() {
		View v = this.getView().findViewById(R.id.progressBar);
		if (v != null) 
			v.setVisibility(View.GONE);
	}

	@Override
	public void onDetach() {

		// The listener is removed both here and in onDestroyView, so either teardown step unhooks
		// the fragment.
		AppConstants.getInstance().cancelStadionInfoRequest();
		AppConstants.getInstance().removePropertyChangeListener(this);
		super.onDetach();
	}
	
	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		
		if (propertyChangeEvent.getPropertyName().equals("stadionInfo")) {

			mStadionInfo = AppConstants.stadionInfo;
			hideProgressBar();
			loadStadionInfo();
		}
	}
	
	public void loadStadionInfo() {
		WebViewClient client = new WebViewClient() {			

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url){
				// Returning true for every URL keeps all link taps out of the WebView. Empty URLs
				// and the "willemii" history URL are ignored, and any other URL opens in an
				// outside viewer.
				if (url != null && !url.equals("") && !url.equals("willemii")) {
					// A leading "~" marks a site-relative link, so the site host and a slash are
					// put in front, e.g. "~/kaarten" becomes host + "/~/kaarten".
					if (url.startsWith("~")) {
						url = String.format("%s/%s","http://www.stadionclub.example",url);

					}
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					getActivity().startActivity(i);
				}
				return true;
			}
		};

		mWebView.setWebViewClient(client);
		
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// The "Pagina-inhoud" HTML has its image tags fixed for the site prefix and is wrapped
		// with the app CSS before it is loaded.
		mWebView.loadDataWithBaseURL(
				"",
				AppConstants.wrapHtmlWithCSS(SCAsyncTask.fixImageTagsWithoutWebsitePrefix(mStadionInfo.stringForKey("Pagina-inhoud")),
						this.getActivity().getBaseContext()),
						"text/html",
						"UTF-8",
						"willemii");
		mWebView.reload();
	}

}
