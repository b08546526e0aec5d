/*
 * Session operations of ConnectivityService that callers reach through its
 * getAsyncConnectivityControl.
 */
package com.torvoza.android.login;

import com.fenvilix.torvoza.api.utils.Observer;

public interface ConnectivityServiceControl {

	public void handleSessionState(final Observer<ConnectivityService.State> observer);

	public void reset(String password);

}
