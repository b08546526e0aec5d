/*
 * Opens an API session for the app and reports on the network. connect checks connectivity first.
 * It then either resumes from the stored valtoken when no password is given, or logs in with the
 * stored email and the given password. Afterwards it saves the session's valtoken only if the user
 * chose to stay signed in, and clears it otherwise. isInetAvailable reads the active network
 * through the application context, while isOnWifi uses the caller's context.
 */
package com.torvoza.android.login;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvilix.torvoza.api.TorvozaAPI;
import com.fenvilix.torvoza.api.TorvozaException;
import com.torvoza.android.Application;
import com.torvoza.android.pref.PrivatePreferences;

import java.io.IOException;

public class ConnectionUtils {
	/**
	 * Passed as the cache flag to both the connect and login calls below.
	 */
	private static final boolean USE_CACHE = true;

	public static TorvozaAPI connect(Context context, String password) throws IOException, TorvozaException, EmptyConnectionParamsException, InetNotAvailableException {
		if (!isInetAvailable())
			throw new InetNotAvailableException();
		TorvozaAPI session = null;
		PrivatePreferences prefs = PrivatePreferences.get();
		String valtoken = prefs.getValtoken();
		// A password takes priority: whenever one is given a full login runs, even if a valtoken
		// is stored.
		if (valtoken == null && password == null)
			throw new EmptyConnectionParamsException();
		else if (password == null)
			session = TorvozaAPI.connect(valtoken, USE_CACHE);
		else
			session = TorvozaAPI.login(prefs.getEmail(), password, USE_CACHE);
		valtoken = session.getValtoken();
		// Storing null here erases any saved valtoken, so the next call made without a password
		// throws EmptyConnectionParamsException.
		if (!prefs.shouldKeepSignedIn())
			valtoken = null;
		prefs.setValtoken(valtoken);
		return session;
	}
	
	public static boolean isInetAvailable() {
		ConnectivityManager connMgr = (ConnectivityManager) Application.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		// With no active network, for example with every radio off, the result is false.
		return activeInfo != null && activeInfo.isAvailable() && activeInfo.isConnected();
	}
	
	public static boolean isOnWifi(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		return activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

}
