/*
 * Listens for connectivity broadcasts and reports to its listener whether the device is online.
 * The device counts as connected only when the active network is available, connected and of Wi-Fi
 * or mobile type. The two flags are static, so every instance overwrites the same pair.
 */
package com.dranonix.ilit.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReceiver extends BroadcastReceiver 
{

	public interface NetworkInfoListener
	{
		public void onNetworkStateChanges(boolean isConnected);
	}
	private static boolean wifiConnected = false;
	private static boolean mobileConnected = false;
	private NetworkInfoListener listener = null;

	public NetworkReceiver(NetworkInfoListener _listener) {

		listener = _listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		ConnectivityManager conn =  (ConnectivityManager)
		context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected() ) 
        {
        	// The two flags exclude each other; an active network of any other type leaves both
        	// false and is reported as offline.
        	wifiConnected = networkInfo.getType() == android.net.ConnectivityManager.TYPE_WIFI;
        	mobileConnected = networkInfo.getType() == android.net.ConnectivityManager.TYPE_MOBILE;
        } 
        else 
        {
        	wifiConnected = false;
        	mobileConnected = false;

        }
        // The listener has to be non-null, because it is called on every broadcast.
        listener.onNetworkStateChanges(wifiConnected||mobileConnected);
	}

}
