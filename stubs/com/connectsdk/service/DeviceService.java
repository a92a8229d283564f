// Stand-in for ConnectSDK (not served): a protocol a device speaks; none is implemented here.
package com.connectsdk.service;

public class DeviceService {
    public enum PairingType {
        /**
         * Lacks ConnectSDK's FIRST_SCREEN and MIXED types.
         */
        NONE, PIN_CODE
    }
}
