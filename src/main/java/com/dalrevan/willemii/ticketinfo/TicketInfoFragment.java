/*
 * Shows ticket information as HTML in a WebView. onStart uses AppConstants.ticketInfo if it is
 * cached; otherwise it registers for changes, requests the data and shows the progress bar. A
 * "ticketInfo" event stores the data, hides the spinner and renders it. Link taps open in outside
 * apps instead of the WebView. The listener is removed in onDestroyView and onDestroy, and the
 * request is cancelled on detach.
 */
package com.dalrevan.willemii.ticketinfo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalrevan.willemii.AppConstants;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.sitecore.SCAsyncTask;
import com.dalrevan.willemii.sitecore.SCItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class TicketInfoFragment extends SherlockFragment implements PropertyChangeListener {
	private SCItem mTicketInfo;
	private WebView mWebView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_ticketinfo, container, false);
		mWebView = (WebView) v.findViewById(R.id.fragment_ticketinfo_webview);		
		return v;
    }
	
	@Override
	public void onStart() {
		super.onStart();
		if (AppConstants.ticketInfo == null) {
			// Registering before the request is made means the completion event cannot be missed.
			AppConstants.getInstance().addPropertyChangeListener(this);
			AppConstants.getInstance().updateTicketInfo();
			showProgressBar();
		} else {
			mTicketInfo = AppConstants.ticketInfo;
			loadTicketInfo();
		}
	}
	
	@Override
	public void onDestroyView() {
		// A fragment replaced onto the back stack loses its view; onStart registers again.
		AppConstants.getInstance().removePropertyChangeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		AppConstants.getInstance().removePropertyChangeListener(this);
		super.onDestroy();
	}
	
	
	public void showProgressBar() {
		View v = getView().findViewById(R.id.progressBar);
		if (v != null)
			v.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar() {
		View v = getView().findViewById(R.id.progressBar);
		if (v != null)
			v.setVisibility(View.GONE);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		AppConstants.getInstance().cancelTicketInfoRequest();
	}
	
	
	
	@Override
	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		if (propertyChangeEvent.getPropertyName().equals("ticketInfo")) {			
			// Other property names from the shared AppConstants instance are ignored.
			mTicketInfo = AppConstants.ticketInfo;					
			hideProgressBar();			
			loadTicketInfo();
		}
	}

	
	public void loadTicketInfo() {		
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// Empty links and the "willemii" history URL given to loadDataWithBaseURL are
				// swallowed without opening anything.
				if (url == null || url.equals("") || url.equals("willemii")) {
					return true;
				}
				
				// Site-relative links that begin with "~" are joined to the fixed site address
				// with a slash, so "~/x" becomes that address followed by "/~/x".
				if (url.startsWith("~")) {
					url = String.format("%s/%s", "http://www.willem-ii.nl",
							url);
				}
	
				try {
					getActivity().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri
									.parse(url)));
				} catch (ActivityNotFoundException e) {
					// No app handles this link; it is ignored.
				}
	
				// Returning true for every link keeps the WebView from ever navigating away from
				// the rendered page.
				return true;
			}
		});
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// The "Pagina-inhoud" field first has its image tags fixed, then is wrapped with CSS, and
		// is loaded with an empty base URL, UTF-8 encoding and "willemii" as the history URL.
		mWebView.loadDataWithBaseURL(
			"",
			AppConstants.wrapHtmlWithCSS(
				SCAsyncTask.fixImageTagsWithoutWebsitePrefix(mTicketInfo
					.stringForKey("Pagina-inhoud")), getActivity().getBaseContext()),
			"text/html", "UTF-8", "willemii");
		mWebView.reload();
	}
}
