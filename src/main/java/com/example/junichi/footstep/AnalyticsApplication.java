/*
 * Keeps the app-wide analytics Tracker in a field of the Application object, set up from the
 * global_tracker XML resource.
 */
package com.example.junichi.footstep;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The Application that the manifest names; it holds the one analytics Tracker of the app.
 */
public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    /**
     * Made on the first call, then the same Tracker for every caller.
     */
    synchronized public Tracker getDefaultTracker() {
        // The method is synchronized, so two threads that reach this null check together still
        // create only one Tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
}
