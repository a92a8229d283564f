/*
 * Keeps the running Application object in a static field so code without a Context of its own can
 * reach one. The field is set only in onCreate, so until then getInstance returns null.
 */
package com.lanbenia.mov;

import android.app.Application;
import android.content.Context;

/**
 * getAppContext returns the running MainActivity when there is one, so dialogs built on it get a
 * window and the chosen theme; before that it returns the application context.
 */
public class MovApplication extends Application {

    private static MovApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MovApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        if (MainActivity.staticContext != null)
            return MainActivity.staticContext;
        // With no MainActivity open, this is the Application object, or null if onCreate has not
        // run yet.
        return instance;
    }
}
