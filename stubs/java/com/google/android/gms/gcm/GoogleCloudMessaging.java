// Stand-in for Google Cloud Messaging registration (com.google.android.gms.gcm.GoogleCloudMessaging):
// a plain push service that hands out a new registration id for the sender on every register.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging sInstance;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleCloudMessaging();
		}
		return sInstance;
	}

	public String register(String... senderIds) throws IOException {
		// No network call is made, unlike the real service; each call builds a new id from the
		// first sender id and a random UUID.
		return senderIds[0] + ":" + UUID.randomUUID().toString();
	}
}
