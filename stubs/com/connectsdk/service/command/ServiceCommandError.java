// Stand-in for ConnectSDK (not served): the error a device reports to a listener.
package com.connectsdk.service.command;

public class ServiceCommandError extends Error {
    /**
     * Carries only a message, with no error code.
     */
    public ServiceCommandError(String message) {
        super(message);
    }
}
