package com.lanbenia.mov.Server;

import com.lanbenia.mov.test2.MyNewNanoHTTPD;

public abstract class NanoWebServer extends MyNewNanoHTTPD {
    public NanoWebServer(int port) {
        super(port);
    }
}
