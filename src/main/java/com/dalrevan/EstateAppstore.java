package com.dalrevan;

import android.content.Context;
import android.util.Log;

import com.dalrevan.willemii.AppConstants;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reports the push registration id with the app's package name to the app store log.
 */
public class EstateAppstore {

	/**
	 * Sends a GET to AppConstants.url_estate + "/appstore/log" with the parameters package and
	 * regid on a background thread. A failure is logged, never thrown.
	 */
	public void appstoreLog(Context context, final String registrationId) {
		final String packageName = context.getPackageName();

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(AppConstants.url_estate + "/appstore/log?package="
							+ URLEncoder.encode(packageName, "UTF-8") + "&regid="
							+ URLEncoder.encode(registrationId, "UTF-8"));
					connection = (HttpURLConnection) url.openConnection();
					int responseCode = connection.getResponseCode();
					if (responseCode != HttpURLConnection.HTTP_OK) {
						Log.e("WII", "App store log answered " + responseCode);
					}
				} catch (Exception e) {
					Log.e("WII", "App store log failed: " + e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}
}
