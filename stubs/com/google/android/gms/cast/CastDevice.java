// Stand-in for the Google Cast SDK (not served): a receiver known by its name, carried in route extras.
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {

    private static final String KEY = "com.google.android.gms.cast.CastDevice";
    private final String friendlyName;

    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    /**
     * Only the name round-trips; the SDK bundles the whole device.
     */
    public static CastDevice getFromBundle(Bundle bundle) {
        String name = bundle == null ? null : bundle.getString(KEY);
        return name == null ? null : new CastDevice(name);
    }

    public void putInBundle(Bundle bundle) {
        bundle.putString(KEY, friendlyName);
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
