/*
 * Lists recent tweets, fetched as a JSON array from the URL that AppConstants supplies, below a
 * styled link to the club's Twitter page. The fragment is retained across activity recreation, so
 * mTweets survives and a fetch starts in onActivityCreated only when no tweets are held and no
 * TweetRequestTask is running. The task downloads and parses the array off the main thread. Its
 * onPostExecute hands the array to a method that appends the parsed tweets and refreshes
 * TwitterAdapter, which reads mTweets directly. Tapping a row opens the first URL found in that
 * tweet's text.
 */
package com.dalrevan.willemii.twitter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.dalrevan.willemii.AppConstants;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.TwitterTypefaceSpan;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;

public class SimpleTwitterFragment extends SherlockListFragment {
	private TweetRequestTask mCurrentTweetRequest;
	private ProgressBar mProgressBar;
	private ArrayList<Tweet> mTweets;
	private TwitterAdapter mTwitterAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_twitter_simple, container,
				false);
		mProgressBar = (ProgressBar) v
				.findViewById(R.id.twitter_simple_progressBar);

		// Set twitterlink text
		TextView tv = (TextView) v.findViewById(R.id.twitter_simple_link);
		String firstWord = "@ExampleClub";
		String secondWord = " op twitter";

		// The bold span covers characters 0 up to firstWord's length, the 12 characters of the
		// handle. The rest keeps the light face set on the TextView.
		Spannable spannable = new SpannableString(firstWord
				+ secondWord);

		tv.setTypeface(AppConstants.frutigerLightCn);
		spannable.setSpan(new TwitterTypefaceSpan("sans-serif",
				AppConstants.frutigerBoldCn), 0, firstWord.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv.setText(spannable);

		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://twitter.com/ExampleClub"));
				startActivity(browserIntent);
			}
		});

		return v;
	}

	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// Keeps mTweets and the task field across activity recreation. onCreateView still runs
		// again each time, so mProgressBar always points at the current view.
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstance) {
		super.onActivityCreated(savedInstance);

		// Fetch only while no tweets are held and none are being fetched. A retained instance
		// already holds mTweets; a request cancelled on detach is made again here.
		if (mCurrentTweetRequest == null
				&& (mTweets == null || mTweets.size() == 0)) {
			showProgressBar();
			mCurrentTweetRequest = new TweetRequestTask();
			mCurrentTweetRequest.execute();
		}
	}

	@Override
	public void onDetach() {
		if (mCurrentTweetRequest != null) {
			// cancel(true) interrupts the background thread, and AsyncTask then skips
			// onPostExecute, so a late result never reaches a detached fragment.
			mCurrentTweetRequest.cancel(true);
			mCurrentTweetRequest = null;
		}
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		if (mCurrentTweetRequest != null) {
			mCurrentTweetRequest.cancel(true);
			mCurrentTweetRequest = null;
		}
		super.onDestroy();
	}

	private void showProgressBar() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}

	}

	private void hideProgressBar() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	private void setupTwitterAdapter() {
		mTwitterAdapter = new TwitterAdapter();
		setListAdapter(mTwitterAdapter);

		// The adapter reads mTweets live, so when tweets already exist a notify is enough to show
		// them.
		if (mTweets != null && mTweets.size() > 0) {
			mTwitterAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Tweets are appended to the existing list. A null array from a failed request throws inside
	 * the try and only hides the progress bar. If parsing fails partway, earlier tweets are kept
	 * and shown.
	 */
	private void onPostExecuteBackgroundTaskTweetRequest(JSONArray jsonArray) {
		// Cleared first so that a later onActivityCreated, finding the list still empty, can start
		// a fresh request.
		mCurrentTweetRequest = null;

		if (mTweets == null) {
			mTweets = new ArrayList<Tweet>();
		}
		if (mTwitterAdapter == null) {
			setupTwitterAdapter();
		}

		try {
			// Parses created_at with English day and month names and a numeric zone. It is then
			// reformatted in the device's locale and time zone as weekday, day, month and
			// hours:minutes, dropping the seconds and the year.
			SimpleDateFormat sf = new SimpleDateFormat(
					"EEE MMM dd HH:mm:ss ZZZZZ yyyy", Locale.ENGLISH);
			sf.setLenient(true);
			DateFormat df = new SimpleDateFormat("EEE dd MMM HH:mm",
					Locale.getDefault());
			df.setTimeZone(TimeZone.getDefault());

			for (int i = 0; i < jsonArray.length(); i++) {
				String text = jsonArray.getJSONObject(i).getString("text");
				Date parsedDate = sf.parse(jsonArray.getJSONObject(i)
						.getString("created_at"));
				String date = df.format(parsedDate);

				mTweets.add(new Tweet(text, date));
			}
			mTwitterAdapter.notifyDataSetChanged();
			hideProgressBar();

		} catch (Exception e) {
			mTwitterAdapter.notifyDataSetChanged();
			hideProgressBar();
			e.printStackTrace();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes mTweets directly because the adapter's rows are the list items in
		// order.
		if (mTweets != null && mTweets.get(position) != null) {
			String tweet = mTweets.get(position).getText();
			if (tweet != null) {
				String[] parts = tweet.split("\\s");
				for (String item : parts) {
					URL url;
					try {
						url = new URL(item);
						
						//Start browser:
						Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(item));
						startActivity(browser);
						return;
					} catch (MalformedURLException e) {
						// NO URL!
					}
				}
			}
		}
		return;
	}

	/**
	 * Holds a tweet's text and its already formatted date; both getters return an empty string in
	 * place of null.
	 */
	private class Tweet {
		private String text;
		private String date;

		public Tweet(String text, String date) {
			this.text = text;
			this.date = date;
		}

		public String getText() {
			return text == null ? "" : text;
		}

		public String getDate() {
			return date == null ? "" : date;
		}
	}

	private class TwitterAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list counts as empty, which is the state before the first result arrives, so
			// getItem and getView are only asked for positions that exist.
			return mTweets == null ? 0 : mTweets.size();
		}

		@Override
		public Object getItem(int position) {
			return mTweets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TwitterRowViewHolder holder;
			if (convertView == null) {
				// inflate the layout
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_twitter, parent,
						false);

				// well set up the ViewHolder
				holder = new TwitterRowViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.row_twitter_text);
				holder.date = (TextView) convertView
						.findViewById(R.id.row_twitter_date);

				// Set typeface
				holder.text.setTypeface(AppConstants.frutigerLightCn);
				holder.date.setTypeface(AppConstants.frutigerLightCn);

				// store the holder with the view.
				convertView.setTag(holder);
			} else {
				// we've just avoided calling findViewById() on resource every
				// time
				// just use the viewHolder
				holder = (TwitterRowViewHolder) convertView.getTag();
			}

			Tweet item = mTweets.get(position);
			if (item != null) {
				holder.text.setText(item.getText());
				holder.date.setText(item.getDate());
			}

			return convertView;
		}

		private class TwitterRowViewHolder {
			TextView text;
			TextView date;
		}
	}

	/**
	 * Does the network fetch off the main thread and returns null for any failure, whether network
	 * or parse. The caller treats that null as a request that produced no tweets.
	 */
	private class TweetRequestTask extends AsyncTask<Object, Void, JSONArray> {
		@Override
		protected JSONArray doInBackground(Object... uri) {
			try {
				DefaultHttpClient httpclient = new DefaultHttpClient(
						new BasicHttpParams());
				HttpGet httpget = new HttpGet(AppConstants.get_url_twitter());
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();

				InputStream inputStream = entity.getContent();

				// read content
				BufferedInputStream bufferedInputStream = new BufferedInputStream(
						inputStream);
				// 50 is only the starting capacity; the buffer grows as each byte of the body is
				// appended.
				ByteArrayBuffer baf = new ByteArrayBuffer(50);

				int current = 0;
				while ((current = bufferedInputStream.read()) != -1) {
					baf.append((byte) current);
				}

				// convert content to string
				String result = new String(baf.toByteArray());
				return new JSONArray(result);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONArray json) {
			// Runs on the main thread, so the method it calls may update the list and the progress
			// bar directly.
			onPostExecuteBackgroundTaskTweetRequest(json);
		}
	}
}
