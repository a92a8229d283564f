// Stand-in for ConnectSDK (not served): a way of finding devices on the network.
package com.connectsdk.discovery;

/**
 * Declares none of ConnectSDK's provider methods.
 */
public interface DiscoveryProvider {
}
