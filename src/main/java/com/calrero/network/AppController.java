/*
 * Application subclass that enables AppCompat vector drawables from resources at class load and
 * keeps a static reference to itself on creation.
 */
package com.calrero.network;

import android.app.Application;
import android.support.v7.app.AppCompatDelegate;

public class AppController extends Application {

    public static final String logTag = "AppController";

    private static AppController instance;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

    }
}
