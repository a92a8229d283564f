// Stand-in for the Google Cast SDK (not served): the session events the app listens to.
package com.google.android.gms.cast.framework;

/**
 * Three of the SDK's events.
 */
public interface SessionManagerListener<T extends Session> {
    void onSessionStarted(T session, String sessionId);

    void onSessionEnded(T session, int error);

    void onSessionResumed(T session, boolean wasSuspended);
}
