/*
 * Reports whether the device has an active network that is connected right now; no active network
 * counts as not connected.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChecker {
	private final Context ctx;

	public ConnectionChecker(Context ctx) {
		this.ctx = ctx;
	}

	public boolean isConnected() {
		NetworkInfo info = ctx.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
