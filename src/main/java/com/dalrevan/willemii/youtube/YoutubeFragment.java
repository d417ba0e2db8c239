package com.dalrevan.willemii.youtube;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import com.actionbarsherlock.app.SherlockListFragment;
import com.dalrevan.willemii.AppConstants;
import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a list of Youtube items, and uses a detail fragment when the item has been selected
 * from the list.
 * @see YoutubeDetailFragment
 * @see YoutubeActivity
 */
public class YoutubeFragment extends SherlockListFragment
									implements AbsListView.OnScrollListener {
	
	/**
	 * The two placeholders are the 1-based start index and the page size. returnNextPage fills
	 * them in.
	 */
	private final String youtube_url = "https://gdata.youtube.com/feeds/" +
			"api/users/WillemII/uploads?v=2&alt=jsonc&start-index=%d&max-results=%d";
	YoutubeListSelectionListener mCallback;
	private ArrayList<YoutubeObject> youtubeObjects;
	/**
	 * This field is static, so it is shared by all instances and survives re-creation. A value of
	 * -1 means no row is highlighted.
	 */
	private static int selectedItem = 0;
	private int colorNotSelected, colorSelected;
	private final String errorToastMessage = "De video's kunnen niet worden opgehaald, " +
											 "probeer het later nog eens.";
	private RequestTask currentRequestTask;
	private YoutubeListAdapter youtubeListAdapter;
	
	
	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// When orientation changes, do not re-create most of the outputs
		setRetainInstance(true);
		
		// The colors can only be set at runtime
		if (MainActivity.mWidescreen) {
			
			// The colors are loaded only in widescreen mode, the only mode in which getView
			// applies them. Otherwise both stay 0.
			colorNotSelected = getResources().getColor(R.color.menu_background_tablet);
			colorSelected = getResources().getColor(R.color.dateColor);
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_youtube, container, false);
		
		// Each new view starts with an empty list, so the next page requested begins at index 1.
		youtubeObjects = new ArrayList<YoutubeObject>();
		
		return v;
	}
	
	/** Shows the progress bar view. */
	public void showProgressBar() {
		getView().findViewById(R.id.youtube_list_progressBar).setVisibility(View.VISIBLE);
	}

	/** Hides the progress bar view. */
	public void hideProgressBar() {
		getView().findViewById(R.id.youtube_list_progressBar).setVisibility(View.GONE);
	}
	
	/**  Container Activity must implement this interface
     * {@inheritDoc} */
    @Override
    public void onAttach(Activity activity) {
        
    	super.onAttach(activity);
        
        try {
            // The host activity must implement the listener. Otherwise attaching fails with a
            // ClassCastException that names the activity.
            mCallback = (YoutubeListSelectionListener) activity;
        } catch (ClassCastException e) {
        	
            throw new ClassCastException("Activity " + activity.toString()
                    + " has not implemented YoutubeListSelectionListener");
        }
    }
    
    /** {@inheritDoc} */
	@Override
	public void onDetach() {
		
		// Cancelling a running fetch keeps its onPostExecute from reaching a fragment that no
		// longer has an activity or a callback.
		if (currentRequestTask != null) {
			
			currentRequestTask.cancel(true);
			currentRequestTask = null;
		}
		
		mCallback = null;
				
		super.onDetach();
	}
    
	/** {@inheritDoc} */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// Data is fetched on a fresh start, and after a restore that brought no adapter. Otherwise
		// nothing is requested here.
		if (savedInstanceState == null || youtubeListAdapter == null){	
	
			// -1 matches no position, so no row is highlighted until one is clicked.
			selectedItem = -1;
			
			/* Show the progress bar directly when there is activity
			   Creates an empty adapter, so the progressbar becomes visible
			   immediately at startup before populating data. And populate it.*/
			showProgressBar();
			youtubeListAdapter = new YoutubeListAdapter();
			setListAdapter(youtubeListAdapter);
			
			// Start fetching the first page of the results asynchronously.
			currentRequestTask = new RequestTask();
			currentRequestTask.execute(returnNextPage());
			
			// Set scroll listener so next pages can be fetched asynchronously
			getListView().setOnScrollListener(this);
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void onDestroy() {
		
		if (currentRequestTask != null) {
			
			currentRequestTask.cancel(true);
		}
		
		super.onDestroy();
	}
	
	// Called when the scroll state changes.
	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) { }
	
	/**  Scrolling is implemented here as well, to get the next x-results */
	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
		
		// Only fetch when the end of the list is reached and no request is running
		if (absListView == getListView() &&
	        firstVisibleItem + visibleItemCount == totalItemCount &&
		    currentRequestTask == null) {
			
			// Start fetching the next x results asynchronous, when list is scrolled to the bottom
			currentRequestTask = new RequestTask();
			// Only one request runs at a time, because the field stays set until
			// onPostExecuteBackgroundTask clears it. After a failed fetch, scrolling to the bottom
			// again retries the same page.
			currentRequestTask.execute(returnNextPage());
		}
	}
	
	/**
	 * Helper method to construct the url of the next page with two parameters:
	 *  1. The start index of the next page (1-based)
	 *  2. The maximum number of results
	 *  <br />
	 *  {@link YoutubeObject} 
	 */
	protected String returnNextPage() {
		
		// With 20 items loaded this gives start-index=21&max-results=10. With an empty list it
		// gives start-index=1.
		return String.format(youtube_url, (youtubeObjects.size() == 0) ? 1 : youtubeObjects.size() + 1, 
							10);
	}
	
	/** 
	 * Implement YoutubeListSelectionListener to receive events in this Fragment
	 * when a selection has been made in the list.
	 */
	public static interface YoutubeListSelectionListener {
		
		public void YoutubeListSelectionChanged(YoutubeObject item);
	}
	
	/** 
	 * Respond to list item selection to start next step in the process. {@inheritDoc} 
	 * Depending on the mode it is running in, it can take up additional processing first.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		// Highlight color
		if (MainActivity.mWidescreen) {
		
			// The selected position is tracked only in widescreen mode, the only mode that
			// highlights rows.
			selectedItem = position;
			youtubeListAdapter.notifyDataSetChanged();
		}
		
		// Pass the selected item to the container activity so it can be shown
		mCallback.YoutubeListSelectionChanged(youtubeObjects.get(position));
	}
	
	/** Simple helper method to hide/show progress bars when further processing is required. */
	public void onPreExecuteTask() {
		
		showProgressBar();
	}
	
	/** If an error occurs, hide the progressbar. Also show a toast indicating
	 *  the data cannot be retrieved. */
	private void handleError() {
		hideProgressBar();
		Toast.makeText(getActivity(), this.errorToastMessage, Toast.LENGTH_LONG).show();		
	}
	
	/** This public method is called to update the view with the new data */
	public void update() {
		
		youtubeListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Called from RequestTask when asynchronous task is complete. Fill the list with the new data.
	 */
	private void onPostExecuteBackgroundTask(JSONArray jarray) {
		
		// The field is cleared before the result is handled, on error as well, so onScroll can
		// start the next request.
		currentRequestTask = null;
		
		if (jarray == null) {
			
			// A problem occurred, show a toast indicating something went wrong.
			handleError();
		}
		else {
			
			// The response from the request is returned inside this object.
			JSONObject jo;
			JSONObject video_uris, video_thumbs;
			
			try {
				
				// This must be read before the loop adds items, or the first page would never be
				// recognised.
				boolean firstReq = youtubeObjects.size() == 0;
				
				for (int i = 0; i < jarray.length(); i++) {
					
					// A missing key such as player, thumbnail, id or uploaded throws a
					// JSONException and ends the loop. Items added before it stay in the list and
					// are shown, but the error toast is still shown.
					jo = jarray.getJSONObject(i);
					video_uris = jo.getJSONObject("player");
					video_thumbs = jo.getJSONObject("thumbnail");
					
					// The date retrieves from the Youtube api, but parsed to a "normal" readable date
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
				    sf.setLenient(true);
				    // The 'T' and the trailing 'Z' are removed so the text matches the parse
				    // pattern. Because no zone is given to the parser, the result is read in the
				    // device's default time zone.
				    String datum = jo.getString("uploaded").replace("T", " ").replace("Z", "");
				    Date parsedDate = sf.parse(datum);
					SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
				    sdf.setLenient(true);
				    // The display form is day, short month name and year, in the device locale.
				    String date = sdf.format(parsedDate);
					
					// Add the object to the list backing the adapter
					youtubeObjects.add(new YoutubeObject(
									   jo.getString("id"),
									   jo.getString("title"),
									   jo.getString("description"),
									   video_uris.getString("default"),
									   video_thumbs.getString("hqDefault"),
									   date));
				}
				
				youtubeListAdapter.notifyDataSetChanged();
				hideProgressBar();
				
				/* Check if this is the first request to be performed,
				 * if so, we give the view some time and update it afterwards. */
				if (firstReq) {
					// This refresh happens only after the first page. The Handler is created on
					// the UI thread, so update() runs there.
					new Handler().postDelayed(new Runnable() {
						
				    @Override
				    public void run() {
				    
				    	update();
				    }
					}, 800); // ~ 800ms
				}
				
			} catch (JSONException e) {
				
				Log.e("WII", e.getMessage());
				youtubeListAdapter.notifyDataSetChanged();
				handleError();
			} catch (ParseException e) {
				
				Log.e("WII", e.getMessage());
				youtubeListAdapter.notifyDataSetChanged();
				handleError();
			}	
		}
	}
	
	/** The task in which we retrieve the data from the URL by Web service */
	private class RequestTask extends AsyncTask<String, Void, JSONArray> {
		
		/** {@inheritDoc} */
		@Override
        protected JSONArray doInBackground(String... uri) {
	
			try{
			
				URL url = new URL(uri[0]);
	
				HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
				InputStream inputStream = httpURLConnection.getInputStream();
				BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
	
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
	
				int current = 0;
				// The response is read one byte at a time through the buffered stream. The 50-byte
				// buffer grows as needed.
				while((current = bufferedInputStream.read()) != -1){
					
					baf.append((byte) current);
				}
	
				// The bytes are decoded with the platform's default charset.
				String outputstring = new String(baf.toByteArray());
				JSONObject jsonObject = new JSONObject(outputstring);
				
				// The response must contain data.items. Any exception in this method returns null,
				// and the caller then shows the error toast.
				return jsonObject.getJSONObject("data").getJSONArray("items");
	
			} catch(Exception e) {
	
				// The error is reported on the UI thread via onPostExecute
				e.printStackTrace();
			}
			
			return null;
		}

		/** {@inheritDoc} */
		@Override
        protected void onPostExecute(JSONArray jsonArray) {
			
			// This runs on the UI thread, so the list and views can be changed there.
			onPostExecuteBackgroundTask(jsonArray);
        }
    }
	
	/**  ListAdapter, responsible to pass data to the ListView */
	protected class YoutubeListAdapter extends BaseAdapter {
		
		/** {@inheritDoc} */
		@Override
		public int getCount() {
			return youtubeObjects.size();
		}
		
		/** {@inheritDoc} */
		@Override
		public Object getItem(int position) {
			return youtubeObjects.get(position);
		}
		
		/** {@inheritDoc} */
		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}
		
		/** {@inheritDoc} */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			ViewHolder holder;

			// First let's verify the convertView is not null
			if (v == null){
			
				// This a new view we inflate the new layout
				LayoutInflater inflater = (LayoutInflater) getActivity().
										   getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.row_news_article_list, null);
				// Now we setup our designated view holder
				holder = new ViewHolder();
				holder.titleView = (TextView) v.findViewById(R.id.row_news_article_title);
				holder.subTitleView = (TextView) v.findViewById(R.id.row_news_article_subtitle);
				holder.imageView = (ImageView) v.findViewById(R.id.row_news_article_image);
				holder.selected = v.findViewById(R.id.row_news_article_selected);
				
				// Set the typeface
				holder.titleView.setTypeface(AppConstants.frutigerBoldCn);
				holder.subTitleView.setTypeface(AppConstants.frutigerLightCn);
				
				// Finally cache the view
				v.setTag(holder);
			
			}else{ // the view is not null we reuse it as is
		
				holder = (ViewHolder) v.getTag();
			}
			
			// Set the data for this view and change the color
			final YoutubeObject yo = youtubeObjects.get(position);
			
			// Highlight the selected item (background color)
			if (selectedItem != position && MainActivity.mWidescreen) {
			
				// In widescreen mode both branches set a color, so a recycled row never keeps an
				// earlier highlight.
				holder.selected.setBackgroundColor(colorNotSelected);
			}
			else if (MainActivity.mWidescreen) {
			
				holder.selected.setBackgroundColor(colorSelected);
			}
			
			holder.titleView.setText(yo.getTitle());
			holder.subTitleView.setText(yo.getDescription());
			
			// An empty thumbnail URL clears the image, so a recycled row does not show the
			// previous row's picture.
			if (!yo.getThumbnail_url().equals("")) {
				
				// Load a new image from the url with AQuery 
				AQuery aq = new AQuery(v);
				// The image is cached on disk only, not in memory, and is scaled to a target width
				// of 101 px. The callback replaces the default image assignment.
				aq.id(R.id.row_news_article_image).
		            image(yo.getThumbnail_url(), false, true, 
		                  101, 0, new BitmapAjaxCallback() {
	                      @Override
	                      public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
	                    	  // A failed download leaves the row without a picture.
	                    	  iv.setImageBitmap(bm == null ? null : thumbWithPlayButtonOverlay(bm));
	                      }
		                 }
	                );
	        }
			else {
				
				holder.imageView.setImageBitmap(null);
			}
			
			return v;
		}
		
		/** ViewHolder, contains all the views */
		private class ViewHolder{
			
			public View selected;
			public TextView titleView;
			public TextView subTitleView;
			public ImageView imageView;
		}
	}

	/**
	 * Creates a Bitmap image at runtime where it applies a small play button
	 * overlay to the thumbnail.
	 * @param thumb the thumbnail image
	 * @return Bitmap
	 */
	private Bitmap thumbWithPlayButtonOverlay(Bitmap thumb) {
		
		// The new bitmap has the same size and config as the thumbnail, so the overlay is drawn
		// onto a copy.
		Bitmap bmOverlay = Bitmap.createBitmap(thumb.getWidth(), thumb.getHeight(), thumb.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		
		/**
		 * Draw thumbnail image
		 */
		canvas.drawBitmap(thumb, new Matrix(), null);
		
		/**
		 * Draw overlay image (resize it to get in a small size)
		 */
		Bitmap playOverlay = ((BitmapDrawable)getResources().getDrawable(R.drawable.video_play_overlay)).getBitmap();
		// The play icon is always scaled to 50 x 50 px, whatever the thumbnail size.
		Bitmap dr = new BitmapDrawable(getResources(), 
				Bitmap.createScaledBitmap(playOverlay, 50, 50, true)).getBitmap();
		
		/**
		 * Calculate where we position this overlay at the center of the image
		 */
		int cx = (bmOverlay.getWidth() - dr.getWidth())/2;
		// For a 480 x 360 thumbnail, cx = (480 - 50) / 2 = 215 and cy = (360 - 50) / 2 = 155. A
		// thumbnail smaller than 50 px gives negative offsets, and the icon is clipped.
		int cy = (bmOverlay.getHeight() - dr.getHeight())/2;
		
		/**
		 * Now draw the overlay onto the bitmap image
		 */
		canvas.drawBitmap(dr, cx, cy, null);
		
		return bmOverlay;
	}
}
