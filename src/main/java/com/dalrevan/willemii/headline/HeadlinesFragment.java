/*
 * Downloads headline JSON in a background task, parses it into SCItems and shows each item as a
 * page in a ViewPager, with a circle indicator below it. Tapping a page's image reports its item
 * to the host activity through HeadlineOnClickListener. The instance is retained across
 * configuration changes. Each view creation builds a new adapter, and onActivityCreated then shows
 * the progress bar and starts a fetch. mCurrentRequestTask keeps at most one request running, and
 * it is cancelled when the view is destroyed, when the fragment detaches and when it is destroyed.
 */
package com.dalrevan.willemii.headline;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalrevan.willemii.AppConstants;
import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.sitecore.SCItem;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeadlinesFragment extends SherlockFragment  {
	/**
	 * handleError shows this message unless the no-connection view is already showing.
	 */
	private final String errorToastMessage = "De nieuwsberichten kunnen niet worden opgehaald, probeer het later nog eens."; 	 
	/**
	 * Set in onAttach and cleared in onDetach and onDestroy; each page's click handler calls it.
	 */
	HeadlineOnClickListener mCallback;
	/**
	 * Kept so the adapter's instantiateItem can inflate pages.
	 */
	private LayoutInflater mInflater;
    private HeadlinePageAdapter mHeadlinePageAdapter;
    private ViewPager mViewPager;
	
	/** Interface to make the current SCItem available to the hosting Activity, and start the detail Activity **/
    public interface HeadlineOnClickListener {
        public void HeadlineClicked(SCItem headlineItem);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mInflater = inflater;
		View v = inflater.inflate(R.layout.fragment_headlines, container, false);
		// Set ViewPager and PagerAdaptor
		mViewPager = (ViewPager) v.findViewById(R.id.headlines_viewpager);
		// The adapter's constructor attaches the adapter to this pager.
		mHeadlinePageAdapter = new HeadlinePageAdapter(mViewPager);
		// Set CirclePageIndicator
		CirclePageIndicator pageIndicator = (CirclePageIndicator)v.findViewById(R.id.fragment_headlines_page_indicator);
		pageIndicator.setViewPager(mViewPager);
		// Return view
		return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// Make sure this fragment is reused during orientation changes.
		setRetainInstance(true);
	}

	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (activity != null) {
        	// A host that does not implement HeadlineOnClickListener makes this cast throw a
        	// ClassCastException.
        	mCallback = (HeadlineOnClickListener) activity;
        }
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// A cancelled AsyncTask calls onCancelled in place of onPostExecute, so a late result
		// never reaches the view of a fragment that has gone.
		if (mCurrentRequestTask != null) {
			mCurrentRequestTask.cancel(true);
		}
		mCallback = null;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A fragment replaced onto the back stack loses its view without a detach.
		if (mCurrentRequestTask != null) {
			mCurrentRequestTask.cancel(true);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The progress bar stays visible until a successful load or handleError hides it.
        showProgressBar();
		refreshHeadlines();
    }
	
	@Override
    public void onDestroy() {
        super.onDestroy();
		if (mCurrentRequestTask != null) {
			mCurrentRequestTask.cancel(true);
		}
        if( mHeadlinePageAdapter != null) {
        	mHeadlinePageAdapter.mNewsArticlesHeadlines = null;
        	mHeadlinePageAdapter = null;
        }
		mCallback = null;
    }
    
	public void showProgressBar() {
		// getView() is non-null only between onCreateView and onDestroyView, so both progress
		// methods must be called within that period.
		getView().findViewById(R.id.headlines_progressBar).setVisibility(View.VISIBLE);
	}
	
	public void hideProgressBar() {
		getView().findViewById(R.id.headlines_progressBar).setVisibility(View.GONE);
	}
	
    /**
     * Builds pages on demand from mNewsArticlesHeadlines. A refresh replaces that whole list and
     * then calls notifyDataSetChanged, and the list is never changed in place.
     */
    protected class HeadlinePageAdapter extends PagerAdapter {
    	private final ViewPager mViewPager;
    	public ArrayList<SCItem> mNewsArticlesHeadlines;
    	
		public HeadlinePageAdapter(ViewPager pager){
    		mViewPager = pager;
    		mNewsArticlesHeadlines = new ArrayList<SCItem>();
    		// set this page on the ViewPager
    		mViewPager.setAdapter(this);
    	}
        
        @Override
        public int getCount() {
            return mNewsArticlesHeadlines.size();
        }
 
        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
        	final SCItem item = mNewsArticlesHeadlines.get(position);
        	View layout = mInflater.inflate(R.layout.fragment_headlines_page,null);
        	// textview
        	TextView tv = ((TextView)layout.findViewById(R.id.headlines_page_textview));
        	String title = item.stringForKey("Paginatitel");
        	// A null or empty title hides the caption instead of leaving an empty text view.
        	if (title != null && !title.equals("")) {
        		tv.setText(title);
        	} else {
        		tv.setVisibility(View.GONE);
        	}
        	// imageview
        	ImageView imageView =((ImageView)layout.findViewById(R.id.headlines_page_imageview));
        	// set image on imageview
        	AQuery aq = new AQuery(layout);
        	aq.id(R.id.headlines_page_imageview).image(item.stringForKey("Image"),true,true,0,0, null, -2);
			// - set onclicklistener on the imageview
        	aq.clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View clickedView) {
					// The item is captured per page, so each tap reports the headline shown on
					// that page.
					mCallback.HeadlineClicked(item);
				}
			});
        	
            ((ViewPager) collection).addView(layout);
            return layout;
        }
 
        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }
 
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the view is also its own key
            // object.
            return (view == object);
        }
    }
    
    private void handleError() {
    	hideProgressBar();
    	if (MainActivity.isShowingNoConnectionView == false) {
    		Toast.makeText(getActivity(), this.errorToastMessage, Toast.LENGTH_LONG).show();	
    	}
    }
    
    private RequestTask mCurrentRequestTask;
	private void refreshHeadlines() {
		// An older request is cancelled first, so only the newest result can reach the adapter.
		if (mCurrentRequestTask != null) {
			mCurrentRequestTask.cancel(true);
		}
		mCurrentRequestTask = new RequestTask() {
			@Override
			public void onPostExecute(String jsonString) {
				// A null string means doInBackground caught an exception.
				if (jsonString == null) {
					handleError();
				} else {
					ArrayList<SCItem> newItems = parseResult(jsonString);
					if (newItems!= null && newItems.size() > 0) {
						// If the first ID is unchanged, the current pages are kept; for example,
						// an old first ID "A" and a new first ID "A" return here without replacing
						// the list.
						if (mHeadlinePageAdapter.mNewsArticlesHeadlines != null && mHeadlinePageAdapter.mNewsArticlesHeadlines.size() > 0) {
							String oldFirstId = mHeadlinePageAdapter.mNewsArticlesHeadlines.get(0).getID();
							String newFirstId = newItems.get(0).getID();
							if (oldFirstId != null && newFirstId != null && oldFirstId.equals(newFirstId)) {
								// nothing was updated
								return;
							}
						}
						
						mHeadlinePageAdapter.mNewsArticlesHeadlines = newItems;
						mHeadlinePageAdapter.notifyDataSetChanged();
						hideProgressBar();
					} else {
						// An empty list, including one from a failed parse, is reported as an
						// error.
						handleError();
					}
				}
			}
		};
		mCurrentRequestTask.execute();
	}

	private static String valueForKeyOrEmptyString(JSONObject jo, String key) throws JSONException {
		// A missing key gives "" instead of throwing, so an item with absent fields is still
		// parsed.
		return jo.has(key) ? jo.getString(key) : "";
	}
	
	private ArrayList<SCItem> parseResult(String jsonString) {
		ArrayList<SCItem> newItems = new ArrayList<SCItem>();
		try {
			JSONObject object = new JSONObject(jsonString);
			// A missing "result" or "items" key throws here and lands in the catch, which gives an
			// empty list.
			if (object.has("result") == false) {
				throw new JSONException("Invalid JSON");
			}
			
			JSONObject result = object.getJSONObject("result");
			if (result.has("items") == false) {
				throw new JSONException("Invalid JSON");
			}
			
			JSONArray items = result.getJSONArray("items");
			int count = items.length();
			
			for (int i = 0; i < count; i++) {
				JSONObject siteCoreItem = items.getJSONObject(i);
				SCItem parsedItem = new SCItem();
				parsedItem.setID(valueForKeyOrEmptyString(siteCoreItem, "ID"));
				// The JSON keys Date, Title and Content are stored under the field names that the
				// detail and page code read with stringForKey. LinkedHashMap keeps them in
				// insertion order.
				HashMap<String, Object> fieldsMap = new LinkedHashMap<String, Object>();
				fieldsMap.put("Datum", valueForKeyOrEmptyString(siteCoreItem, "Date"));
				fieldsMap.put("Paginatitel", valueForKeyOrEmptyString(siteCoreItem, "Title"));
				fieldsMap.put("Pagina-inhoud", valueForKeyOrEmptyString(siteCoreItem, "Content"));
				
				String introImg = "";
				String img = "";
				
				if (siteCoreItem.has("IntroImage") && !siteCoreItem.getString("IntroImage").equals("")) {
					introImg = siteCoreItem.getString("IntroImage").replaceAll(" ", "%20");
					introImg = String.format("%s%s", "http://www.footballclub.example", introImg);
				}
				if (siteCoreItem.has("Image") && !siteCoreItem.getString("Image").equals("")) {
					img = siteCoreItem.getString("Image").replaceAll(" ", "%20");
					img = String.format("%s%s", "http://www.footballclub.example", img);
				}

				fieldsMap.put("Intro afbeelding", introImg);
				fieldsMap.put("Image", img);
				parsedItem.setFields(fieldsMap);
				newItems.add(parsedItem);
			}
		} catch (Exception e) {
			// Any failure discards partially parsed items and returns an empty list, which the
			// caller reports as an error.
			newItems = new ArrayList<SCItem>();
		}
		return newItems;
	}
    
	/**
	 * Fetches the headlines URL from AppConstants and ignores any execute arguments. It returns
	 * the raw body, or null on any failure.
	 */
	protected class RequestTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... uri) {
        	String JSONString = null;
    		try {
    			URL url = new URL(AppConstants.get_url_news_headlines()); 
    			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
    			httpURLConnection.setConnectTimeout(10000); // give up after 10 seconds,
    			// Create input streams
    			InputStream inputStream = httpURLConnection.getInputStream();
    			// Create a Buffered Input Stream from the input stream to improve reading speeds.
    			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
    			// Create a Byte Array Buffer
    			ByteArrayBuffer baf = new ByteArrayBuffer(50);
    			// Read bytes to the Buffer until there is nothing more to read(-1).
    			int current = 0;
    			// The body is read one byte at a time into a buffer that starts at 50 bytes and
    			// grows as needed, until read returns -1 at end of stream.
    			while ((current = bufferedInputStream.read()) != -1) {
    				baf.append((byte) current);
    			}
    			// Convert the bytes in the array buffer to string
    			byte[] bytes = baf.toByteArray();
    			// The bytes are decoded with the platform's default charset.
    			JSONString = new String(bytes);
    		} catch (Exception e) {
    			// The exception is only logged, and the null that is returned sends onPostExecute
    			// to handleError.
    			Log.e("WII", "Exception while getting Headlines " + (e != null && e.getMessage() != null ? e.getMessage() : ""));
    		}
    		return JSONString;
        }
    }
	
}
