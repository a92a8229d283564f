// Stand-in for ConnectSDK (not served): a device protocol, only named when registering services.
package com.connectsdk.service;

/**
 * Speaks no protocol, unlike ConnectSDK's.
 */
public class WebOSTVService extends DeviceService {
}
