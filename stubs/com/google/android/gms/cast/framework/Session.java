// Stand-in for the Google Cast SDK (not served): a receiver session, connected until its manager ends it.
package com.google.android.gms.cast.framework;

public abstract class Session {

    /**
     * Never connecting or resuming here.
     */
    boolean connected = true;

    public boolean isConnected() {
        return connected;
    }
}
