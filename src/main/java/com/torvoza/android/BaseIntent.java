/*
 * Intent that carries the API session as a Serializable extra. On read, it prefers the live
 * session held by ConnectivityService and falls back to the extra only when that returns null. The
 * copy constructor lets an intent delivered by the system be re-wrapped to reach getSession().
 */
package com.torvoza.android;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.torvoza.api.TorvozaAPI;
import com.torvoza.android.login.ConnectivityService;
import com.torvoza.android.util.Log;

public class BaseIntent extends Intent {
    private static final String SESSION_KEY = "session";

    public BaseIntent(Context packageContext, Class<?> cls, TorvozaAPI session) {
        super(packageContext, cls);
        // The session travels as a Serializable extra, so TorvozaAPI must stay serializable.
        putExtra(SESSION_KEY, session);
    }

    public BaseIntent(Intent original) {
        super(original);
    }

    /**
     * Called at use time, so a session replaced in ConnectivityService after launch is still
     * picked up.
     */
    public TorvozaAPI getSession() {
        TorvozaAPI session = ConnectivityService.getSession();
        if (session != null) {
            Log.i("Using session from ConnectivityService");
        }
        else {
            Log.i("Using session from Intent");
            session = (TorvozaAPI) getSerializableExtra(SESSION_KEY);
        }
        return session;
    }
}
