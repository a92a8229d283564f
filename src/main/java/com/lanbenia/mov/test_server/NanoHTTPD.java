/*
 * Same-named subclass of MyNewNanoHTTPD for this package that only passes the port on.
 */
package com.lanbenia.mov.test_server;

import com.lanbenia.mov.test2.MyNewNanoHTTPD;

public abstract class NanoHTTPD extends MyNewNanoHTTPD {
    public NanoHTTPD(int port) {
        super(port);
    }
}
