// Stand-in for ConnectSDK (not served): a discovery protocol, only named when registering services.
package com.connectsdk.discovery.provider;

import com.connectsdk.discovery.DiscoveryProvider;

/**
 * Searches nothing, unlike ConnectSDK's.
 */
public class SSDPDiscoveryProvider implements DiscoveryProvider {
}
