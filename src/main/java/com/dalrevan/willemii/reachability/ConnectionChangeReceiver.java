/*
 * Turns each connectivity broadcast into a relaunch of MainActivity. The relaunch carries a
 * "requestCode" extra that says whether the active network is connected.
 */
package com.dalrevan.willemii.reachability;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalrevan.willemii.MainActivity;

/**
 * Relays every connectivity broadcast to MainActivity as a request code; a missing or unconnected
 * active network is reported as disconnected.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	 @Override
     public void onReceive( final Context context, final Intent intent ) {		 
		 ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo activeNet = connectivity.getActiveNetworkInfo();
		 Intent i = new Intent(context, MainActivity.class);
		 // With CLEAR_TOP together with SINGLE_TOP, an existing MainActivity in the task is reused
		 // rather than stacked again, and it receives the intent through onNewIntent.
		 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		 
		 // A null active network means there is no network at all, so it takes the disconnected
		 // branch, just like a network that exists but is not connected.
		 if (activeNet != null && activeNet.isConnected()) {
			 i.putExtra("requestCode", MainActivity.REQUEST_CODE_CONNECTION_TRUE);
			 context.startActivity(i);
		 }
		 else {
			 i.putExtra("requestCode", MainActivity.REQUEST_CODE_CONNECTION_FALSE);
			 context.startActivity(i);
		 }
	 }
}
