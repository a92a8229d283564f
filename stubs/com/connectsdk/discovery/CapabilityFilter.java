// Stand-in for ConnectSDK (not served): a capability filter; devices here have no capabilities to filter on.
package com.connectsdk.discovery;

public class CapabilityFilter {
    /**
     * Ignores the capabilities given.
     */
    public CapabilityFilter(String... capabilities) {
    }
}
