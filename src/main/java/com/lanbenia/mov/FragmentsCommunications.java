/*
 * sendData hands over a string payload with a string naming its destination.
 */
package com.lanbenia.mov;

public interface FragmentsCommunications {
    void sendData(String where, String data);
}
