// Stand-in for the Google Cast SDK (not served): holds the current session; only tests start one.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {

    private final List<SessionManagerListener<CastSession>> listeners = new CopyOnWriteArrayList<>();
    private CastSession current;
    private int sessionCount;

    SessionManager() {
    }

    /**
     * Ignores the type argument; the SDK also insists on the main thread.
     */
    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> type) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> type) {
        listeners.remove(listener);
    }

    public synchronized CastSession getCurrentCastSession() {
        return current != null && current.isConnected() ? current : null;
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session;
        synchronized (this) {
            session = current;
            current = null;
        }
        if (session == null)
            return;
        session.connected = false;
        // Ended is reported at once with error 0; the SDK sends onSessionEnding first and ended
        // later.
        for (SessionManagerListener<CastSession> l : listeners)
            l.onSessionEnded(session, 0);
        if (stopCasting)
            session.getRemoteMediaClient().stop();
    }

    public void startSessionForTest(CastDevice device) {
        CastSession session = open(device);
        String id = String.valueOf(sessionCount);
        for (SessionManagerListener<CastSession> l : listeners)
            l.onSessionStarted(session, id);
    }

    public void resumeSessionForTest(CastDevice device) {
        CastSession session = open(device);
        for (SessionManagerListener<CastSession> l : listeners)
            l.onSessionResumed(session, false);
    }

    private synchronized CastSession open(CastDevice device) {
        if (current != null)
            current.connected = false;
        sessionCount++;
        return current = new CastSession(device);
    }
}
