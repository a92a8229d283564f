// Stand-in for the Google Cast SDK (not served): the app-wide entry point to the session manager, one per application (process).
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {

    private static CastContext instance;
    private final SessionManager sessionManager = new SessionManager();
    private final Context application;

    private CastContext(Context application) {
        this.application = application;
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        Context application = context.getApplicationContext();
        // Another application context replaces it; the SDK keeps one per process.
        if (instance == null || instance.application != application)
            instance = new CastContext(application);
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
