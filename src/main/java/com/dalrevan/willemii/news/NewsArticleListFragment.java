/*
 * Shows a paged list of news articles for one of four categories and keeps each category's items
 * in static lists that outlive the fragment instance. In onStart, setupNewsCategory picks the
 * category's URL. An empty list then starts a page load through onPreExecuteTask, and a filled one
 * is shown at once while a background task checks for newer items. Both paths end in
 * onResultFromAsyncTask, which merges items, refreshes the adapter, hides the progress bar and
 * frees the single request slot mCurrentRequestTask. A footer button loads further pages, and row
 * clicks go to the hosting activity through NewsArticleListSelectionListener. Pending tasks are
 * cancelled on pause, detach and destroy, and onResume restarts a cancelled page load.
 */
package com.dalrevan.willemii.news;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;

import com.actionbarsherlock.app.SherlockListFragment;
import com.dalrevan.willemii.AppConstants;
import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.sitecore.SCAsyncTask;
import com.dalrevan.willemii.sitecore.SCItem;
import com.dalrevan.willemii.sitecore.SCRequestParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.shikii.widgets.SAutoBgButton;

import org.apache.http.util.ByteArrayBuffer;

public class NewsArticleListFragment extends SherlockListFragment {

    /**
     * Set from the hosting activity in onAttach and cleared in onDetach; onListItemClick reports
     * selections through it.
     */
    NewsArticleListSelectionListener mCallback;
    private NewsArticleListAdapter mNewsArticleListAdapter;
    /**
     * The single page-load slot. It is non-null while a page request runs or after one was
     * cancelled. onResultFromAsyncTask resets it, and so does onResume after a cancel.
     * onPreExecuteTask and the footer button start nothing while it is set.
     */
    private SCAsyncTask mCurrentRequestTask = null;
    /**
     * Kept so the lifecycle methods can cancel a running check for newer items.
     */
    private AsyncTask mCheckForNewNewsTask = null;
    /**
     * Static, so each category's items are shared by every instance of this fragment and survive
     * its recreation. returnListForCategory creates these lists on first use, and checkForNewNews
     * replaces them whole.
     */
    private static ArrayList<SCItem> mNewsArticlesGeneral;
    private static ArrayList<SCItem> mNewsArticlesBussines;
    private static ArrayList<SCItem> mNewsArticlesKings;
    private static ArrayList<SCItem> mNewsArticlesHeadlines;
    private ProgressBar mProgressBar;
    /**
     * Starts at 0; setupNewsCategory only acts when given an id different from the value held
     * here.
     */
    private int news_cat = 0;
    /**
     * Static row position highlighted in the two-pane layout; -1 matches no position, so no row is
     * highlighted.
     */
    private static int selectedItem = 0;
    /**
     * Only assigned on widescreen in onCreate; getView reads these colours only when
     * MainActivity.mWidescreen is set.
     */
    private int colorNotSelected;
    private int colorSelected;
    /**
     * Base URL for the current category, which SCAsyncTask.pagifyUrl combines with a page number
     * for each request.
     */
    private String news_category_url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(MainActivity.mWidescreen){
            colorNotSelected = getResources().getColor(R.color.menu_background_tablet);
            colorSelected = getResources().getColor(R.color.dateColor);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With saved state the static selection is kept, so a recreated fragment still highlights
        // its row; only a fresh start clears it.
        if(savedInstanceState == null){
            selectedItem = -1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_news, container, false);

        // onPreExecuteTask shows this bar and onResultFromAsyncTask hides it, so a page load needs
        // this view to exist first.
        mProgressBar = (ProgressBar) rootview.findViewById(R.id.fragment_news_progress_bar);

        return rootview;
    }

    // Container Activity must implement this interface
    public interface NewsArticleListSelectionListener {
        public void NewsArticleListSelectionChanged(SCItem selectedNewsArticle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (NewsArticleListSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity " + activity.toString()
                    + " has not implemented NewsArticleListSelectionListener");
        }
    }

    @Override
    public void onDetach() {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the check for newer
        // items delivers nothing after the callback is dropped.
        if (mCurrentRequestTask != null) {
            mCurrentRequestTask.cancel(true);
        }
        if (mCheckForNewNewsTask != null) {
            mCheckForNewNewsTask.cancel(true);
        }
        mCallback = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, but setupNewsCategory ignores a category equal to news_cat, so
        // coming back to the fragment does not reload.
        if (getArguments() != null) {
            // Perform operations that set up the news flow.
            setupNewsCategory(getArguments().getInt(NewsArticleListActivity.EXTRA_NEWS_CATEGORY_ID));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page load cancelled in onPause starts again.
        if (mCurrentRequestTask != null && mCurrentRequestTask.isCancelled()) {
            mCurrentRequestTask = null;
            onPreExecuteTask();
        }
    }

    @Override
    public void onPause() {
        if (mCurrentRequestTask != null) {
            mCurrentRequestTask.cancel(true);
        }
        if (mCheckForNewNewsTask != null) {
            mCheckForNewNewsTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mCurrentRequestTask != null) {
            mCurrentRequestTask.cancel(true);
        }
        if (mCheckForNewNewsTask != null) {
            mCheckForNewNewsTask.cancel(true);
        }
        // The AQuery image cache is cleaned in the background only in the two-pane layout.
        if (MainActivity.mWidescreen) {
            AQUtility.cleanCacheAsync(getActivity());
        }
        super.onDestroy();
    }

    /**
     * Maps news_cat to its static list and creates an empty one on first use, so callers can call
     * size() at once. It returns null for any value outside the four categories.
     */
    public ArrayList<SCItem> returnListForCategory(){

        switch(news_cat){
            case NewsArticleListActivity.NEWS_HEADLINES:
                if(mNewsArticlesHeadlines == null ){
                    mNewsArticlesHeadlines = new ArrayList<SCItem>();
                }
                return mNewsArticlesHeadlines;
            case NewsArticleListActivity.NEWS_KINGS:
                if(mNewsArticlesKings == null ){
                    mNewsArticlesKings = new ArrayList<SCItem>();
                }
                return mNewsArticlesKings;
            case NewsArticleListActivity.NEWS_BUSINESS:
                if(mNewsArticlesBussines == null ){
                    mNewsArticlesBussines = new ArrayList<SCItem>();
                }
                return mNewsArticlesBussines;
            case NewsArticleListActivity.NEWS_GENERAL:
                if(mNewsArticlesGeneral == null ){
                    mNewsArticlesGeneral = new ArrayList<SCItem>();
                }
                return mNewsArticlesGeneral;
            default:
                return null;
        }
    }

    public void setupNewsCategory(int cat) {

        // Repeat calls with the current category change nothing, so no refetch or adapter rebuild
        // happens.
        if(cat != news_cat){
            news_cat = cat;
            // Chooses the base URL for the category from AppConstants before any request uses
            // news_category_url.
            switch (news_cat){
                case NewsArticleListActivity.NEWS_GENERAL:
                    news_category_url = AppConstants.get_url_news_general();
                    break;
                case NewsArticleListActivity.NEWS_BUSINESS:
                    news_category_url = AppConstants.get_url_news_bussines();
                    break;
                case NewsArticleListActivity.NEWS_KINGS:
                    news_category_url = AppConstants.get_url_news_kings();
                    break;
                case NewsArticleListActivity.NEWS_HEADLINES:
                    news_category_url = AppConstants.get_url_news_headlines();
                    break;
            }
            // An empty list loads the first page. A filled list, kept by an earlier instance, is
            // shown at once and only checked for items newer than its head.
            if(returnListForCategory().size() == 0){
                onPreExecuteTask();
            }
            else{
                setupNewsArticleListAdapter();
                checkForNewNews();
            }
        }
    }

    public void onPreExecuteTask() {

        // Only one page request runs at a time.
        if (mCurrentRequestTask == null) {

            mProgressBar.setVisibility(View.VISIBLE);

            // The page to fetch is the number of loaded items divided by the page size using
            // integer division; for example, 24 loaded items resume at page 2.
            mCurrentRequestTask = new SCAsyncTask(returnListForCategory().size() / AppConstants.defaultPageSize) {

                @Override
                protected void onAsyncTaskResult(Object result) {
                    onResultFromAsyncTask(result);
                }
            };
            // The request URL uses the task's own mCurrentPage, the field onResultFromAsyncTask
            // increments after a page with items.
            mCurrentRequestTask.execute(SCAsyncTask.pagifyUrl(news_category_url, mCurrentRequestTask.mCurrentPage));
        }
    }

    public void onResultFromAsyncTask(Object result) {
        // Results arriving after the view is gone are dropped, and the slot and progress bar are
        // left as they are.
        if (getView() != null) {
            if (result instanceof ArrayList<?>) {
                ArrayList<SCItem> scItems = (ArrayList<SCItem>) result;
                // An empty page adds nothing and leaves the page counter unchanged; the request
                // slot is still freed below.
                if (scItems != null && scItems.size() > 0) {
                    // Items already shown, e.g. pushed down a page by newer ones, are not added
                    // again.
                    scItems.removeAll(returnListForCategory());
                    // New page items go to the end, below the items already shown.
                    returnListForCategory().addAll(scItems);
                    // If the list was empty at setup, no adapter exists until the first page
                    // arrives.
                    if (mNewsArticleListAdapter == null){
                        setupNewsArticleListAdapter();
                    }
                    mNewsArticleListAdapter.notifyDataSetChanged();
                    mCurrentRequestTask.mCurrentPage++;
                }
            } else if (result instanceof MalformedURLException) {
                // The server could not be reached.
                Toast.makeText(getActivity(), "De server kon niet worden benaderd", Toast.LENGTH_SHORT).show();
            } else if (result instanceof IOException) {
                // Something went wrong receiving the data.
                Toast.makeText(getActivity(), "Er is iets mis gegaan bij het ophalen van de nieuwsberichten", Toast.LENGTH_SHORT).show();
            } else if (result instanceof NullPointerException) {
                // An unknown error occurred.
                Toast.makeText(getActivity(), "Er is een onbekende fout opgetreden bij het ophalen van de nieuwsberichten", Toast.LENGTH_SHORT).show();
            }
            // Freed for lists, errors and null alike, so the footer button can start another load.
            mCurrentRequestTask = null;

            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    protected void checkForNewNews() {
        // With no items there is no head item to look for; the null test also covers a category
        // outside the four.
        if (returnListForCategory() == null || returnListForCategory().size() == 0) {
            // There is currently no news available. So we return no new news.
            return;
        }
        else {
            // Runs in the background; doInBackground returns the new items, an empty list when
            // none are new, or null on failure.
            mCheckForNewNewsTask = new AsyncTask<Void, Void, ArrayList<SCItem>>() {
                @Override
                protected ArrayList<SCItem> doInBackground(Void... params) {
                    ArrayList<SCItem> itemsToAdd = new ArrayList<SCItem>();
                    try {
                        // Retrieve the first(newest) item in the available news.
                        SCItem firstItem = returnListForCategory().get(0);
                        boolean complete = false;
                        int count = 0;
                        // Walks pages 0, 1, 2 and on from the newest, collecting items until the
                        // old head item turns up. If it sits at index 3 of page 0, items 0 to 2
                        // are new and one request suffices. If it is at index 1 of page 1, all of
                        // page 0 plus the first item of page 1 are collected.
                        while (!complete) {
                            URL url = new URL(SCAsyncTask.pagifyUrl(news_category_url, count));
                            // Open up a stream to load the data.
                            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                            InputStream iS = httpURLConnection.getInputStream();
                            BufferedInputStream buffer = new BufferedInputStream(iS);

                            // The buffer starts with room for 50 bytes and grows as the whole body
                            // is appended one byte per read() call until end of stream.
                            ByteArrayBuffer baf = new ByteArrayBuffer(50);
                            int current = 0;
                            while ((current = buffer.read()) != -1) {
                                baf.append((byte) current);
                            }

                            // The JSON response body, which can be parsed as an array of SCItems.
                            String response = new String(baf.toByteArray());

                            ArrayList<SCItem> parsedResponse = SCRequestParser.parseSCJSONResponse(response);
                            // Finds the old head item in this page by SCItem equality; -1 means it
                            // is not on this page.
                            int indexOf = parsedResponse.indexOf(firstItem);
                            // If the index is found, and is higher than -1, we know that you have found the previous first item.
                            if (indexOf != -1) {
                                // Because the index of the list is the same as the amount of items that have to be added, we can add the item.
                                itemsToAdd.addAll(parsedResponse.subList(0, indexOf));
                                // Items before the old head are the new ones, so the walk stops
                                // here.
                                complete = true;
                            }
                            else if (parsedResponse.size() == 0) {
                                // Past the last page without meeting it, so nothing can be matched.
                                itemsToAdd = null;
                                complete = true;
                            }
                            else {
                                // The whole page is newer than the old head, so every item on it
                                // is kept before the next page is requested.
                                itemsToAdd.addAll(parsedResponse);
                                // We haven't found the previous first item yet, thus we have to load the next page.
                                complete = false;
                                count++;
                            }
                        }
                    }
                    catch (Exception e) {
                        // Any failure ends the check with null rather than a partial list.
                        e.printStackTrace();
                        itemsToAdd = null;
                    }

                    return itemsToAdd;
                }

                @Override
                protected void onPostExecute(ArrayList<SCItem> itemsToAdd) {
                    // New items go in front. itemsToAdd gets the current list appended and then
                    // replaces the category's static list, so new [N1, N2] plus old [A, B] gives
                    // [N1, N2, A, B].
                    if (itemsToAdd != null && itemsToAdd.size() > 0) {
                        itemsToAdd.addAll(returnListForCategory());
                        // Chosen by news_cat when the task completes. Once the static field is
                        // replaced, returnListForCategory returns the merged list, which the
                        // adapter reads.
                        switch(news_cat){
                            case NewsArticleListActivity.NEWS_HEADLINES:
                                mNewsArticlesHeadlines = itemsToAdd;
                                break;
                            case NewsArticleListActivity.NEWS_KINGS:
                                mNewsArticlesKings = itemsToAdd;
                                break;
                            case NewsArticleListActivity.NEWS_BUSINESS:
                                mNewsArticlesBussines = itemsToAdd;
                                break;
                            case NewsArticleListActivity.NEWS_GENERAL:
                                mNewsArticlesGeneral = itemsToAdd;
                                break;
                        }
                        // The adapter exists because setupNewsCategory calls
                        // setupNewsArticleListAdapter right before checkForNewNews.
                        mNewsArticleListAdapter.notifyDataSetChanged();
                    }
                    else if(itemsToAdd != null && itemsToAdd.size() == 0 && mCurrentRequestTask == null){
                        // An empty result still goes through onResultFromAsyncTask so the progress
                        // bar is hidden; a page load that is still running keeps its request slot.
                        onResultFromAsyncTask(itemsToAdd);
                    }
                    else if(itemsToAdd == null && mCurrentRequestTask == null){
                        // A failed check with no page load running also goes through
                        // onResultFromAsyncTask. A null result matches no branch there, so it only
                        // frees the slot and hides the bar.
                        onResultFromAsyncTask(null);
                    }
                }
            }.execute();
        }
    }

    /**
     * Converts dp to whole pixels with the display density; for example, 50 dp at density 2.0
     * gives 100 px.
     */
    private int PixelsForDp(int dp){
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * Builds a fresh adapter and footer button on each call. The button is only added when the
     * list has no footer, so later calls keep the first one.
     */
    private void setupNewsArticleListAdapter() {
        mNewsArticleListAdapter = new NewsArticleListAdapter();
        SAutoBgButton loadMoreButton = new SAutoBgButton(getActivity(), null, android.R.attr.buttonStyle);
        loadMoreButton.setLayoutParams(new AbsListView.LayoutParams(1, 1));

        // Full width and 50 dp tall, replacing the 1×1 params set just above.
        loadMoreButton.setLayoutParams( new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, PixelsForDp(50)));
        loadMoreButton.setBackgroundColor(getResources().getColor(R.color.background_default));
        loadMoreButton.setText("Druk hier om meer nieuws in te laden.");

        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while a page is still loading does nothing.
                if(mCurrentRequestTask == null){
                    onPreExecuteTask();
                }
            }
        });

        // The footer is added before setListAdapter, an order that ListView required on older
        // Android versions.
        if(getListView().getFooterViewsCount() == 0){
            getListView().addFooterView(loadMoreButton);
        }


        setListAdapter(mNewsArticleListAdapter);
        // Redraws at once when the list already holds items from an earlier instance.
        if (returnListForCategory() != null && returnListForCategory().size() > 0) {
            mNewsArticleListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // The id is the row position (see getItemId), so it indexes the category list directly.
        // Only the two-pane layout records and highlights the chosen row, and notifyDataSetChanged
        // re-binds rows so the colours update.
        if (MainActivity.mWidescreen) {
            selectedItem = position;
            mNewsArticleListAdapter.notifyDataSetChanged();
        }

        // Notify the parent activity of selected item
        mCallback.NewsArticleListSelectionChanged(returnListForCategory().get((int)id));

    }

    /**
     * Reads returnListForCategory on every call instead of holding its own list, so a list
     * replaced by checkForNewNews shows up after notifyDataSetChanged.
     */
    private class NewsArticleListAdapter extends BaseAdapter {

        /**
         * Stored in the row's tag so recycled rows skip the findViewById lookups.
         */
        private class NewsListRowViewHolder {
            public TextView title;
            public TextView subtitle;
            public ImageView image;
            /**
             * Strip whose colour marks the chosen row in the two-pane layout.
             */
            public View selected;
        }

        @Override
        public int getCount() {
            return returnListForCategory().size();
        }

        @Override
        public Object getItem(int position) {
            return returnListForCategory().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, which onListItemClick relies on.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewsListRowViewHolder rowViewHolder;

            View row = convertView;
            // Only new rows are inflated and get the typefaces; recycled rows reuse their holder.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.row_news_article_list, parent, false);
                rowViewHolder = new NewsListRowViewHolder();
                rowViewHolder.title = (TextView) row.findViewById(R.id.row_news_article_title);
                rowViewHolder.subtitle = (TextView) row.findViewById(R.id.row_news_article_subtitle);
                rowViewHolder.image = (ImageView) row.findViewById(R.id.row_news_article_image);
                rowViewHolder.selected = row.findViewById(R.id.row_news_article_selected);
                // Apply the Frutiger font to the header and subtitle.
                rowViewHolder.title.setTypeface(AppConstants.frutigerBoldCn);
                rowViewHolder.subtitle.setTypeface(AppConstants.frutigerLightCn);
                row.setTag(rowViewHolder);
            } else {
                rowViewHolder = (NewsListRowViewHolder) row.getTag();
            }

            SCItem currentItem = returnListForCategory().get(position);

            // Both colours are set, because a recycled row may still carry the highlight from
            // another position.
            if(selectedItem != position && MainActivity.mWidescreen){
                rowViewHolder.selected.setBackgroundColor(colorNotSelected);
            }
            else if(MainActivity.mWidescreen){
                rowViewHolder.selected.setBackgroundColor(colorSelected);
            }

            if (currentItem != null) {
                rowViewHolder.title.setText(currentItem.stringForKey("Paginatitel"));
                rowViewHolder.subtitle.setText(currentItem.stringForKey("Intro"));

                if(!(currentItem.stringForKey("Thumbnail").equals(""))){
                    // AQuery loads the thumbnail from the item's URL into this row's image view.
                    AQuery aq = new AQuery(row);
                    aq.id(R.id.row_news_article_image)
                            .image(currentItem.stringForKey("Thumbnail"), false, true, 101, 0, null, -2, 1.0f);
                }
                else {
                    // Rows without a thumbnail are cleared, since a recycled row could still show
                    // an earlier article's picture.
                    rowViewHolder.image.setImageBitmap(null);
                }
            }
            return row;
        }
    }
}
