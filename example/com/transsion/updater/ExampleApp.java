/*
 * Starts the update library once, when the application is created, through Updater.initialize.
 */
package com.transsion.updater;

import android.app.Application;

/**
 * The example app: it starts the library as any app does.
 */
public class ExampleApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Updater.initialize(this);
    }
}
