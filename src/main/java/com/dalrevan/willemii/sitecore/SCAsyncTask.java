/*
 * Base class for background content requests. doInBackground downloads the first URL argument,
 * decodes the bytes with the platform default charset and hands the text to SCRequestParser. The
 * parsed item list is delivered to the subclass's onAsyncTaskResult on the main thread; it is null
 * if any exception occurs. Static helpers build paged URLs and add the site prefix to "~" image
 * paths.
 */
package com.dalrevan.willemii.sitecore;

import android.os.AsyncTask;
import android.util.Log;

import com.dalrevan.willemii.AppConstants;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public abstract class SCAsyncTask extends AsyncTask<String, Integer, Object> {

	/**
	 * When true, both the request URL and the raw response text are written to the error log.
	 */
	public boolean mDebug 	 = false;
	/**
	 * Kept for subclasses; doInBackground itself never reads it.
	 */
	public int mCurrentPage  = 0;
	
	public SCAsyncTask() {
		mCurrentPage = 0;
	}

	public SCAsyncTask(int currentPage) {
		mCurrentPage = currentPage;
	}

	/**
	 * Called from onPostExecute on the main thread with the parsed list, or null after any
	 * failure.
	 */
	protected abstract void onAsyncTaskResult(Object results);

	/**
	 * The page size is AppConstants.defaultPageSize, e.g. pagifyUrl("a?x=1", 2) gives
	 * "a?x=1&page=2&pageSize=12".
	 */
	public static String pagifyUrl(String uri, int currentPage) {
		String returnUrl = uri;
		
		// Check if the uri contains a questionmark, if so add another GET variable using &, else add the first variable using the questionmark
		returnUrl += (uri.contains("?") ? '&' : '?'); 
		returnUrl += String.format("page=%d&pageSize=%d", currentPage, AppConstants.defaultPageSize);		
		
		return returnUrl;
	}

	/**
	 * Encodes spaces as %20 and replaces every "~" with the site prefix followed by "/~". For
	 * example, "~/media/a b.jpg" becomes the prefix plus "/~/media/a%20b.jpg".
	 */
	public static String fixImageUrlWithoutWebsitePrefix(String imageSource) {
		String replaceString = String.format("%s/~", "http://www.clubsite.example");
		String replacedString = imageSource.replaceAll(" ", "%20").replace("~", replaceString);
		return replacedString;
	}
	
	
	
	/**
	 * Rewrites only src attributes whose value starts with "~" right after the opening quote.
	 * replaceAll reads its first argument as a regex, but that pattern contains no special
	 * characters.
	 */
	public static String fixImageTagsWithoutWebsitePrefix(String html){
		String replaceString = String.format("src=\"%s/~", "http://www.clubsite.example");
		String replacedHtmlString = html.replaceAll("src=\"~", replaceString);

		return replacedHtmlString;
	}

	@Override
	protected Object doInBackground(String... uri) {

		try {
			
			ArrayList<SCItem> returnResults = null;
			
			// Only uri[0] is read; if there are no arguments, the exception lands in the catch and
			// the result is null.
			URL url = new URL(uri[0]);			
			
			if(mDebug) {
				Log.e("WII", url.toString());
			}
			
			URLConnection connection = url.openConnection();
			HttpURLConnection httpConn = (HttpURLConnection) connection;
			InputStream inputStream = httpConn.getInputStream();

			// Reads one byte at a time into a growable buffer that starts at 50 bytes; the
			// BufferedInputStream keeps these single-byte reads cheap.
			BufferedInputStream bis = new BufferedInputStream(inputStream);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;

			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}

			String outputstring = new String(baf.toByteArray());
						
			if(mDebug) {
				Log.e("WII", outputstring);
			}
			
			returnResults = SCRequestParser.parseSCJSONResponse(outputstring);
			
			return returnResults;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object results) {
		super.onPostExecute(results);

		// Runs on the main thread once doInBackground has returned.
		onAsyncTaskResult(results);
	}
}
