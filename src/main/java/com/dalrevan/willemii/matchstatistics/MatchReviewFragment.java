/*
 * Shows one match report. loadReview fills a title view and a WebView from an SCItem, falling back
 * to the formatted match title and to a placeholder text when fields are empty. The HTML is
 * wrapped with the app's CSS, and a WebViewClient sends navigated links to an external ACTION_VIEW
 * intent, so the WebView itself never leaves the report. The item comes either from the fragment
 * arguments in onStart or from the host activity calling loadReview.
 */
package com.dalrevan.willemii.matchstatistics;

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

public class MatchReviewFragment extends SherlockFragment {
    /**
     * Key of the SCItem parcelable, shared with the activities that start the review screen.
     */
    public static final String ARGS_REVIEW_PARCELABLE_KEY = "ARGS_ARTICLE_ID";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_match_statistics_review, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained, so the fragment instance survives configuration changes instead of being
        // recreated.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();


        // Loads only when arguments were supplied; when the fragment is declared in a layout, the
        // host activity calls loadReview itself.
        if (getArguments() != null) {
            loadReview((SCItem) getArguments().getParcelable(ARGS_REVIEW_PARCELABLE_KEY));
        }
    }

    public void loadReview(SCItem matchItem) {
        // getView() is non-null only after onCreateView, so this method must be called once the
        // view exists, as it is from onStart or a later onResume.
        WebView wv = (WebView) getView().findViewById(R.id.fragment_match_statistics_review_webview);
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Empty URLs and "homefc" are ignored; "homefc" is the history URL given to
                // loadDataWithBaseURL below.
                if (url != null && !url.equals("") && !url.equals("homefc")) {
                    // Open the link in an external browser
                    String s;
                    // Links starting with "~" are site-relative and get the site's base address
                    // and a slash in front; for example, "~/media/a.jpg" becomes the base followed
                    // by "/~/media/a.jpg".
                    if (url.startsWith("~")) {
                        s = String.format("%s/%s", "http://www.homefc.example", url);
                    } else {
                        s = url;
                    }
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
                }
                /*
                 * Do nothing otherwise because the url is a load for the html text.
                 */
                return true;
            }
        });

        AQuery aq = new AQuery(getView());
        // The report's own title field is preferred. The fallback, FormattedMatchTitle, is written
        // into the item by MatchStatisticsFragment when it draws that match's list row.
        String titel = matchItem.stringForKey("Titel wedstrijdverslag");
        if (titel == null || titel.equals("")) {
            titel = matchItem.stringForKey("FormattedMatchTitle");
        }
        aq.id(R.id.fragment_match_statistics_review_page_title).text(titel).typeface(AppConstants.frutigerBoldCn);

        String html = matchItem.stringForKey("Tekst wedstrijdverslag");
        if (html == null || html.equals("")) {
            html = "Er is nog geen wedstrijdverslag beschikbaar.";
        }

        wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Image tags are fixed first and the result is then wrapped with CSS; the base URL is
        // empty and the history URL is "homefc".
        wv.loadDataWithBaseURL("", AppConstants.wrapHtmlWithCSS(SCAsyncTask.fixImageTagsWithoutWebsitePrefix(html), getActivity().getBaseContext()), "text/html", "UTF-8", "homefc");
        wv.reload();


    }
}
