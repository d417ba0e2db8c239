/*
 * Renders a news item into a WebView, with its title, an optional header image and a date line
 * above the body. loadNews does all the work. It installs a link handler that opens tapped links
 * outside the app and fills the header through AQuery. It then builds a date string, puts it
 * before the page body in a styled span and loads the page. The fragment runs loadNews from
 * onStart when it has arguments; otherwise the host must call it once the view exists.
 */
package com.dalrevan.willemii.news;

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

public class NewsArticleFragment extends SherlockFragment {

    public static final String ARGS_ARTICLE_PARCELABLE_KEY = "ARGS_ARTICLE_ID";

    public static final String ARGS_NEWS_TYPE_PARCELABLE_KEY = "ARGS_NEWS_TYPE_ID";

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_article, container,
                false);
    }

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment instance survives configuration changes, but its view is still recreated.
        setRetainInstance(true);
    }

    public void onStart() {
        super.onStart();

        // Without arguments nothing loads here; NewsArticleActivity calls loadNews itself from
        // onResume.
        if (getArguments() != null) {
            loadNews(
                    (SCItem) getArguments().getParcelable(
                            ARGS_ARTICLE_PARCELABLE_KEY), false);
        }
    }

    /**
     * Requires the view to exist, since every lookup goes through getView. isHeadline must not be
     * null, because the comparison below unboxes it.
     */
    public void loadNews(final SCItem newsItem, final Boolean isHeadline) {

        final WebView wv = (WebView) getView()
                .findViewById(R.id.news_content_webview);
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(final WebView wv,
                    final String url) {

                // Empty URLs and the page's own history URL are ignored; every other link goes to
                // an external viewer.
                if (url != null && !url.equals("")
                        && !url.equals("willemii")) {

                    String proposedURL = url;
                    // Site-relative links starting with "~" get the site address and a slash put
                    // in front before launch.
                    if (url.startsWith("~")) {
                        proposedURL = String.format("%s/%s",
                                "http://www.football-club.example", url);
                    }

                    getActivity().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri
                                    .parse(proposedURL)));
                }
                // Returning true for every URL stops the WebView from navigating away from the
                // article.
                return true;
            }
        });

        final AQuery aq = new AQuery(getView());

        aq.id(R.id.news_header_textview).text(
                newsItem.stringForKey("Paginatitel"))
                .typeface(AppConstants.frutigerBoldCn);

        // Only load in image if necessary
        if (getView().findViewById(R.id.news_header_imageview).getVisibility() == View.VISIBLE) {
            // Both caching flags are off, so the image is fetched again on each load.
            aq.id(R.id.news_header_imageview).image(
                    newsItem.stringForKey("Intro afbeelding"), false, false, 0,
                    -2);
        }
        
        // Stays empty when the date is missing or fails to parse, which leaves the date span
        // empty.
        String dateString = "";

        // Headline items carry their date as a "dd-MM-yyyy" string; other
        // items provide it as a date value.
        if (isHeadline == true) {
            try {
                final SimpleDateFormat sdf = new SimpleDateFormat();
                sdf.applyLocalizedPattern("dd-MM-yyyy");
                final Date date = sdf.parse(newsItem.stringForKey("Datum"));
                // Formats in the user's short date style, matching the non-headline branch.
                final DateFormat dateFormat = android.text.format.DateFormat
                        .getDateFormat(getActivity().getBaseContext());

                if (date != null) {
                    dateString = dateFormat.format(date);
                }
            } catch (final ParseException e) {
                e.printStackTrace();
            }
        }
        else {
            final Date date = newsItem.dateForKey("Datum");
            final DateFormat dateFormat = android.text.format.DateFormat
                    .getDateFormat(getActivity().getBaseContext());
            
            if (date != null) {
                dateString = dateFormat.format(date);
            }
        }

        // The date span comes first, followed by the page body. The whole string then passes
        // through the image-tag helper and the CSS wrapper before it is loaded.
        final String dateInstertedIntoHtml = String
                .format("<span class=\"WII-date-span\">%s</span> %s", dateString,
                        newsItem.stringForKey("Pagina-inhoud"));

        wv.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The base URL is empty, and the history URL "willemii" is the same value the link handler
        // skips.
        wv.loadDataWithBaseURL(
                "",
                AppConstants
                        .wrapHtmlWithCSS(SCAsyncTask
                                .fixImageTagsWithoutWebsitePrefix(dateInstertedIntoHtml),
                                getActivity().getBaseContext()), "text/html",
                "UTF-8", "willemii");

        wv.reload();
    }

}
