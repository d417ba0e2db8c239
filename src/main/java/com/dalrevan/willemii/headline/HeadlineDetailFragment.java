/*
 * Shows one SCItem as an article: its title, an optional header image, and an HTML body with the
 * date placed in front, all drawn in a WebView. Links in the body open in an external viewer. The
 * article is loaded from the fragment arguments in onStart, or by a host calling loadNews.
 * loadNews needs the fragment's view to exist already.
 */
package com.dalrevan.willemii.headline;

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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HeadlineDetailFragment extends SherlockFragment {
    /**
     * HeadlineDetailActivity reads its intent extra with this same key.
     */
    public final static String ARGS_ARTICLE_PARCELABLE_KEY = "ARGS_HL_ARTICLE_ID";
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
    	View v = inflater.inflate(R.layout.fragment_news_article, container, false);
    	return v;
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	// Without arguments nothing is loaded here, and the host is expected to call loadNews.
    	if (getArguments() != null) {
    		loadNews((SCItem)getArguments().getParcelable(ARGS_ARTICLE_PARCELABLE_KEY));
        } 
    }
    
    public void loadNews(SCItem newsItem) {
		// Open clicked links in an external viewer
		WebView wv = (WebView) getView().findViewById(R.id.news_content_webview);
		wv.setWebViewClient(new WebViewClient() {
			@Override
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The method always returns true, so the WebView never navigates by itself. Null
				// or empty URLs are ignored, and a URL that starts with "~" is joined to the site
				// address with a slash.
				if (url != null && !url.equals("")) {
					if (url.startsWith("~")) {
						url = String.format("%s/%s", "http://www.footballclub.example", url);
					}
					getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
	    		return true;
	    	}
 	 	});		
    
		// Fill in the fields
        AQuery aq = new AQuery(getView());
        aq.id(R.id.news_header_textview).text(newsItem.stringForKey("Paginatitel"));
        // The header image is fetched only when the layout shows its image view, so a layout can
        // turn it off by hiding that view.
        if (getView().findViewById(R.id.news_header_imageview).getVisibility() == View.VISIBLE) {
        	aq.id(R.id.news_header_imageview).image(newsItem.stringForKey("Intro afbeelding"),false,false,0,-2);
        }
        
		String dateString = "";
		try {
			// The stored date is parsed as dd-MM-yyyy and then written in the device's own date
			// format. If parsing fails, dateString stays empty and the span has no text.
			SimpleDateFormat sdf = new SimpleDateFormat();
			sdf.applyLocalizedPattern("dd-MM-yyyy");
			Date date = sdf.parse(newsItem.stringForKey("Datum"));
			
			java.text.DateFormat dateFormat = android.text.format.DateFormat
				    .getDateFormat(getActivity().getBaseContext());
			if (date != null) {
				dateString = dateFormat.format(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The date is put inside a span with a CSS class, in front of the page content.
		String dateInstertedIntoHtml =  String.format("<span class=\"WII-date-span\">%s</span> %s", dateString,newsItem.stringForKey("Pagina-inhoud"));	

		WebSettings settings = wv.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// The body first passes through SCAsyncTask.fixImageTagsWithoutWebsitePrefix and then
		// AppConstants.wrapHtmlWithCSS, and is loaded as UTF-8 HTML with an empty base URL.
		wv.loadDataWithBaseURL("",AppConstants.wrapHtmlWithCSS(SCAsyncTask.fixImageTagsWithoutWebsitePrefix(dateInstertedIntoHtml),getActivity().getBaseContext()), "text/html", "UTF-8", "clubapp");
        wv.reload();
    }    
    
}
