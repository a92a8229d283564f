// Stand-in for ConnectSDK (not served): a listener told the result of a command.
package com.connectsdk.service.capability.listeners;

public interface ResponseListener<T> extends ErrorListener {
    void onSuccess(T object);
}
