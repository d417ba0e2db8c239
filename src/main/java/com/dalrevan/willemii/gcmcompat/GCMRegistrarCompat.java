package com.dalrevan.willemii.gcmcompat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Push registration through GoogleCloudMessaging. The registration id is kept in this class's own
 * preferences.
 */
public class GCMRegistrarCompat {

	private static final String PREFERENCES = "gcmcompat";
	private static final String PROPERTY_REG_ID = "registration_id";

	/**
	 * Throws UnsupportedOperationException when the device cannot register for push.
	 */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
					+ Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Returns the stored registration id, or "" when the device is not registered.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Registers for the sender id given to execute, stores the id and hands it to onPostExecute;
	 * a failed registration hands over null.
	 */
	public static class BaseRegisterTask extends AsyncTask<String, Void, String> {
		private Context mContext;

		public BaseRegisterTask(Context context) {
			mContext = context.getApplicationContext();
		}

		@Override
		protected String doInBackground(String... senderIds) {
			try {
				String regId = GoogleCloudMessaging.getInstance(mContext).register(senderIds[0]);
				getPreferences(mContext).edit().putString(PROPERTY_REG_ID, regId).commit();
				return regId;
			} catch (IOException e) {
				Log.e("WII", "GCM registration failed: " + e.getMessage());
				return null;
			}
		}
	}
}
