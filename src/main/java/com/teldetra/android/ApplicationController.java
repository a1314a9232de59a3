package com.teldetra.android;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Application class
 * Performs important initialization steps on application launch
 */
public class ApplicationController extends Application {

    /**
     * Private field to contain reference to the singleton instance.
     */
    private static ApplicationController instance = null;

    /**
     * Private field to contain reference to the {@link Tracker} object.
     */
    private Tracker mTracker;

    public ApplicationController() {

    }

    /**
     * Initialization point for the application
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line runs, so callers must not rely on it before the
        // application is created.
        instance = this;

        // init facebook
        AppEventsLogger.activateApp(this);
    }

    /**
     * Get Tracker Object
     *
     * @return the shared tracker, created on first use
     */
    public synchronized Tracker getTracker() {
        // Built once on first use. The method is synchronized so concurrent first calls share one
        // tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    /**
     * Get instance of Application
     *
     * @return the application instance
     */
    public static synchronized ApplicationController getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached and before onCreate, so classes in
        // secondary dex files can load.
        MultiDex.install(this);
    }
}
