package com.calrero.network;

import android.app.Application;

import unnamed.AppInitializer;

/**
 * Process-wide application object; the shared initializer runs once, when this class is first
 * loaded.
 */
public class AppController extends Application {

    public static final String logTag = "AppController";

    private static AppController instance;

    static {
        AppInitializer.initialize(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept in a static field so the running application instance can be reached without a
        // Context.
        instance = this;

    }
}
