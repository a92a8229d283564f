package com.lanbenia.mov.Server;

import com.lanbenia.mov.test2.MyNewNanoHTTPD;

public abstract class cNanoHTTPD extends MyNewNanoHTTPD {
    public cNanoHTTPD(int port) {
        super(port);
    }
}
