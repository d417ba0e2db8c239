/*
 * Renders one match preview in a WebView under a page title. loadPreview takes the title from
 * "Titel voorbeschouwing", falling back to the "FormattedMatchTitle" value the list adapter stores
 * on the item. It wraps the preview HTML with the app's CSS and loads it, and links tapped inside
 * the page go to an external viewer. The item comes either from fragment arguments in onStart or
 * from the hosting activity calling loadPreview directly.
 */
package com.dalrevan.willemii.matchschedule;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.AQuery;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalrevan.willemii.AppConstants;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.sitecore.SCAsyncTask;
import com.dalrevan.willemii.sitecore.SCItem;

public class MatchScheduleDetailFragment extends SherlockFragment
{
	/**
	 * Serves both as the intent extra key and as the argument key for the SCItem.
	 */
	public static final String ARGS_PREVIEW_PARCELABLE_KEY = "ARGS_ARTICLE_ID";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_match_schedule_detail, container, false);
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The fragment instance is kept across configuration changes instead of being recreated.
		setRetainInstance(true);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Load the preview passed in the fragment arguments, if any.
		if (getArguments() != null) 
		{
			loadPreview((SCItem)getArguments().getParcelable(ARGS_PREVIEW_PARCELABLE_KEY));
		}
	}	
	
	/**
	 * Needs the fragment's view to exist, so call it only after onCreateView has run.
	 */
	public void loadPreview(SCItem matchItem)
	{
		// Process opening an associated url
		//
		WebView wv = (WebView) getView().findViewById(R.id.fragment_matchschedule_detail_webview);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.setWebViewClient(new WebViewClient() 
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) 
			{
				// Empty URLs and the "willemii" history URL passed to loadDataWithBaseURL are
				// ignored, and any other link opens through ACTION_VIEW. Returning true in every
				// case means the WebView itself never navigates away from the preview.
				if (url != null && url.equals("") == false && url.equals("willemii") == false)
				{
					// A value such as "~/x" becomes the site root, then a slash, then "~/x"
					// unchanged.
					if (url.startsWith("~")) {
						// It is a website prefixed url, revert url and make it absolute
						//
						url = String.format("%s/%s", "http://www.willem-ii.nl", url);
					}

					getActivity().startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return true;
			}
		});
		
		// Update page title
		//
		AQuery aq = new AQuery(getView());
		String titel = matchItem.stringForKey("Titel voorbeschouwing");
		if ( titel == null || titel.equals("") )
		{
			titel = matchItem.stringForKey("FormattedMatchTitle");
		}
		aq.id(R.id.fragment_matchschedule_page_title).text(titel).typeface(AppConstants.frutigerBoldCn);
		
		// Append custom CSS to rendered HTML and set page content
		//
		String html = matchItem.stringForKey("Tekst voorbeschouwing");
		if ( html == null || html.equals("") )
		{
			// Placeholder text is shown when the item has no preview text.
			html = "Er is nog geen voorbeschouwing beschikbaar.";
		}
		wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Image tags lacking the site prefix are fixed first, and the result is then wrapped with
		// CSS. The "willemii" history URL here is the one the link handler above skips.
		wv.loadDataWithBaseURL("", AppConstants.wrapHtmlWithCSS(SCAsyncTask.fixImageTagsWithoutWebsitePrefix(html), getActivity().getBaseContext()), "text/html", "UTF-8", "willemii");
		wv.reload();
	}	
}
